#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes into target/classes, res kept for aapt), then makes R from the main res and one
# resource package per flavor with Debian's aapt, and a test_config folder for each flavor that
# points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")/.."

framework=/usr/share/android-framework-res/framework-res.apk
target=target
unpacked=$target/aar-unpacked
manifest=src/main/AndroidManifest.xml
package=com.belritix.smartmansions

rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

library_res=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not know <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        library_res+=(-S "$dir/res")
    fi
done
extra_packages=$(printf '%s\n' "${packages[@]}" | grep -v "^$package\$" | sort -u | paste -sd:)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

common=(package -f --auto-add-overlay --extra-packages "$extra_packages"
        -M "$manifest" -I "$framework" "${assets[@]}")

write_test_config() {
    mkdir -p "$target/flavors/$1/com/android/tools"
    cat > "$target/flavors/$1/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/$1.ap_
android_custom_package=$package
EOF
}

# The main flavor: R for every flavor comes from here.
aapt "${common[@]}" -m -J "$target/generated-sources/r" -S src/main/res "${library_res[@]}" \
    -F "$target/main.ap_"
write_test_config main

# Each other flavor overlays the values that differ (the first -S wins).
for flavor_dir in src/flavors/*/; do
    flavor=$(basename "$flavor_dir")
    aapt "${common[@]}" -S "$flavor_dir/res" -S src/main/res "${library_res[@]}" \
        -F "$target/$flavor.ap_"
    write_test_config "$flavor"
done

# R is compiled here, so that the Kotlin and Java steps find it as classes.
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$target/classes" @"$target/r-sources.txt"
