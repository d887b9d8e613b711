/*
 * Exercises the main flavor's tour player on the sample Rosecliff content. openTour copies the
 * sample into the app's files, reloads the mansion data, grants every permission but the refused
 * ones, and starts TourActivity as the home would. page finds the fragment of the room on screen,
 * and shows, tap, tapAudio and player read or act on that page. Tests cover moving between rooms,
 * room audio and video, rotation, image zoom and transcript, demo purchase, substops, the rating
 * prompt and feedback form, refused location, and the store page. One AppHost serves each test and
 * is closed after it.
 */
package com.belritix.smartmansions.tour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Rect;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.view.View;

import com.belritix.smartmansions.AppHost;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SampleContent;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.database.feedback.FeedbackDBHelper;
import com.belritix.smartmansions.stubs.servers.FeedbackFormServer;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.belritix.smartmansions.FeedbackActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The tour player, main flavor: a downloaded sample tour opened from the selection home.
 */
@RunWith(RobolectricTestRunner.class)
public class TourPlayerTest {
    /**
     * One host per test instance; stopServers closes it after each test.
     */
    private final AppHost host = new AppHost();

    /**
     * The sample content is copied under this directory, where a download would leave it.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();
    /**
     * Passed to the tour as extra_autoplay_audio by openTour, so a test sets it before opening the
     * tour.
     */
    private boolean autoPlay = false;

    /**
     * @return the folder of the tour's downloaded content (the sample, put there on first call)
     */
    private File content(String tourName) throws Exception {
        // Content sits at files/rosecliff/<tourName>. The sample is copied only when that folder
        // is absent, so a test can change files or the database after its first call and openTour
        // keeps those changes.
        File content = new File(files, "rosecliff/" + tourName);
        if (!content.exists()) {
            SampleContent.install("mansion", content);
        }
        return content;
    }

    /**
     * Starts the downloaded sample tour from the selection home with the intent its start button
     * sends; the permissions named are refused.
     */
    private TourActivity openTour(String tourName, int tourType, String... refused) throws Exception {
        content(tourName);
        // The data read at start may predate the copy: it is read again, as after a download.
        SmartMansion data = ((SmartMansionApplication) RuntimeEnvironment.getApplication()).getSmartMansionApp();
        // The first load is awaited so that the reload below comes after it.
        SampleContent.waitForData(data);
        data.updateMansionData();
        host.grantPermissions();
        // The named permissions are denied after the blanket grant; with none named, nothing is
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(refused);
        Activity home = host.launch();
        // The splash waits 2 s on a thread of its own, longer than the host's quiet time.
        for (int i = 0; i < 5 && !(home instanceof SelectionHomeActivity); i++) {
            // Up to five settles, each returning the activity now in front, until the home is
            // reached.
            home = host.settle();
        }
        Intent intent = new Intent(home, TourActivity.class).putExtra("extra_mansion_id", "rosecliff")
                .putExtra("extra_mansion_tour_name", tourName).putExtra("extra_autoplay_audio", autoPlay);
        if (refused.length > 0) {
            // The host has no system permission dialog: the tour is brought up here and the
            // test answers the request.
            TourActivity tour = Robolectric.buildActivity(TourActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return tour;
        } else if (tourType == 1) {
            // Type 1, used with the demo tour, is started for a result with request code 2001, so
            // the home is the caller when the tour ends.
            home.startActivityForResult(intent.putExtra("TourType", 1), 2001);
        } else {
            home.startActivity(intent);
        }
        // settle returns the tour now on screen.
        return (TourActivity) host.settle();
    }

    /**
     * @return the view of the room page on screen
     */
    private static View page(TourActivity tour) {
        // The pager keeps neighbouring pages attached too, so the fragment is chosen by the room
        // position in its arguments matching the pager's current item.
        int position = ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem();
        for (Fragment fragment : tour.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageDetailFragment && fragment.requireArguments().getInt("extra_room_position") == position) {
                return fragment.requireView();
            }
        }
        // Fails the test when no attached page has that position.
        throw new AssertionError("no page at " + position);
    }

    /**
     * Asserts the room page on screen shows these texts, in this order, among others.
     */
    private static void shows(TourActivity tour, String... expected) {
        // retainAll keeps only the expected texts, in screen order: for example [Floor1, X, 1
        // Entrance Hall, 2, Details] becomes [Floor1, 1 Entrance Hall, 2, Details]. A text shown
        // twice stays twice and fails the comparison.
        List<String> texts = AppHost.visibleTexts(page(tour));
        texts.retainAll(List.of(expected));
        assertEquals(List.of(expected), texts);
    }

    private static void tap(TourActivity tour, int id) {
        // performClick returns true only when the view has a click listener, so a tap on a dead
        // view fails.
        assertTrue(page(tour).findViewById(id).performClick());
    }

    /**
     * Taps a button of the room's audio controller (the page's video view has one of its own).
     */
    private static void tapAudio(TourActivity tour, int id) {
        // The search is made inside R.id.controls, because the video view has buttons with the
        // same ids.
        assertTrue(page(tour).findViewById(R.id.controls).findViewById(id).performClick());
    }

    private static Player player(TourActivity tour) {
        // The room's audio controller is a PlayerControlView, and its player is the one the audio
        // tests check.
        return ((PlayerControlView) page(tour).findViewById(R.id.controls)).getPlayer();
    }

    @After
    public void stopServers() throws Exception {
        // Runs after every test, failing ones included, so no server started by a test outlives
        // it.
        host.close();
    }

    @Test
    public void opensOnTheFirstRoomAndMovesBetweenRoomsToTheFeedbackForm() throws Exception {
        TourActivity tour = openTour("RosecliffEnglish", 0);
        // The first room shows no previous number, only the next one and Details.
        shows(tour, "Floor1", "1 Entrance Hall", "2", "Details");
        tap(tour, R.id.tour_room_next_button);
        host.settle();
        shows(tour, "Floor1", "2 Ballroom", "1", "3");
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        host.settle();
        // The third room shows Feedback where a next number would be.
        shows(tour, "Floor2", "3 Library", "2", "Feedback", "Books");
        tap(tour, R.id.tour_room_previous_button);
        host.settle();
        shows(tour, "2 Ballroom");
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        host.settle();
        // Next on the last room leaves the tour for FeedbackActivity.
        tap(tour, R.id.tour_room_next_button);
        assertEquals(FeedbackActivity.class, host.settle().getClass());
    }

    @Test
    public void roomAudioPlaysPausesEndsAndPlaysTheNextRoom() throws Exception {
        // The file is deleted before openTour, which does not copy the sample again because the
        // folder already exists.
        assertTrue(new File(content("RosecliffEnglish"), "Floor1/room1.wav").delete());
        TourActivity tour = openTour("RosecliffEnglish", 0);
        // The first room has no audio file here: no controller.
        assertEquals(View.GONE, page(tour).findViewById(R.id.controls).getVisibility());
        // The second room has no auto-play flag: it waits for play.
        tap(tour, R.id.tour_room_next_button);
        assertEquals(View.VISIBLE, page(tour).findViewById(R.id.controls).getVisibility());
        // The same player serves every play and pause tap, and getPlayWhenReady follows each one.
        Player player = player(tour);
        assertFalse(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_play);
        assertTrue(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_pause);
        assertFalse(player.getPlayWhenReady());
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_play);
        // It plays to its end (the rating prompt of this room is put off meanwhile); the room
        // stays, stopped, and (flag off here) no map follows.
        assertTrue(host.settle().findViewById(R.id.button_negative).performClick());
        assertEquals(tour, host.settle());
        assertFalse(player(tour).getPlayWhenReady());
        assertEquals(Player.STATE_READY, player(tour).getPlaybackState());
        shows(tour, "2 Ballroom");
        // tour_next_room_audio moves to the next room and starts its audio at once.
        tap(tour, R.id.tour_next_room_audio);
        shows(tour, "3 Library");
        assertTrue(player(tour).getPlayWhenReady());
    }

    @Test
    public void aRoomVideoPlaysInThePageAndFullScreenComingBackAtItsPosition() throws Exception {
        File content = content("RosecliffEnglish");
        // Room 3's audio copied under an .mp4 name, with the rooms table pointing at it, makes
        // room 3 a video room.
        Files.copy(new File(content, "Floor2/room3.wav").toPath(), new File(content, "Floor2/room3.mp4").toPath());
        // The database is closed by try-with-resources before the tour opens it.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(content + "/tour.sqlite", null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE rooms SET audiopath = ? WHERE roomnumber = ?", new Object[]{"room3.mp4", "3"});
        }
        // With autoPlay set, the video on room 3 starts by itself, as asserted below.
        autoPlay = true;
        TourActivity tour = openTour("RosecliffEnglish", 0);
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        PlayerView video = page(tour).findViewById(R.id.tour_video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, page(tour).findViewById(R.id.imageView).getVisibility());
        assertTrue(video.getPlayer().getPlayWhenReady());
        // Paused at a place dragged to, it goes full screen there and comes back there.
        assertTrue(video.findViewById(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick());
        // Seeking to 500 ms while paused sets the place that full screen must receive in
        // extra_media_playback_position.
        video.getPlayer().seekTo(500);
        tap(tour, R.id.enlarge_button);
        Activity full = host.settle();
        assertEquals(MediaPlayerActivity.class, full.getClass());
        assertEquals(500, full.getIntent().getLongExtra("extra_media_playback_position", 0));
        // Back from full screen must bring the tour back with its video at 500 ms and still
        // paused.
        full.onBackPressed();
        assertEquals(tour, host.settle());
        video = page(tour).findViewById(R.id.tour_video_view);
        assertEquals(500, video.getPlayer().getCurrentPosition());
        assertFalse(video.getPlayer().getPlayWhenReady());
    }

    @Test
    public void aRoomWithoutFloorNameShowsAndARotationKeepsItsAudioPlaceAndOneStopReceiverAPage() throws Exception {
        // Room 1's floorname is set to NULL, and its page must still show the room title.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(content("RosecliffEnglish") + "/tour.sqlite", null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("UPDATE rooms SET floorname = NULL WHERE roomnumber = ?", new Object[]{"1"});
        }
        TourActivity tour = openTour("RosecliffEnglish", 0);
        shows(tour, "1 Entrance Hall");
        // The first room plays by itself; paused at a place, it stays paused there after a rotation.
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_pause);
        player(tour).seekTo(500);
        // The stop_audio receivers are counted before recreation. The same count afterwards means
        // the rotation left no extra registration, and zero after finish means they were all
        // removed.
        Intent stopAudio = new Intent("stop_audio");
        int receivers = shadowOf(tour.getApplication()).getReceiversForIntent(stopAudio).size();
        // Registered as Android 14 asks of the app's target: not exported.
        assertTrue(shadowOf(tour.getApplication()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("stop_audio"))
                .allMatch(r -> (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        // recreate follows the rotation path; both the paused state and position 500 must survive
        // it.
        tour.recreate();
        tour = (TourActivity) host.settle();
        assertFalse(player(tour).getPlayWhenReady());
        assertEquals(500, player(tour).getCurrentPosition());
        assertEquals(receivers, shadowOf(tour.getApplication()).getReceiversForIntent(stopAudio).size());
        tour.finish();
        host.settle();
        assertEquals(0, shadowOf(tour.getApplication()).getReceiversForIntent(stopAudio).size());
    }

    @Test
    public void theRoomImageZoomsAndTheTranscriptShowsWithItsLinksAndHomeCloses() throws Exception {
        TourActivity tour = openTour("RosecliffEnglish", 0);
        // expanded_image belongs to the tour activity and shows over the pager when a room image
        // is enlarged.
        ImageView expanded = tour.findViewById(R.id.expanded_image);
        tap(tour, R.id.enlarge_button);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertNotNull(expanded.getDrawable());
        // Back first closes the zoomed image and leaves the tour in front.
        tour.onBackPressed();
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(tour, host.settle());

        tap(tour, R.id.more_menu_button);
        Activity transcript = host.settle();
        assertEquals(TranscriptPopupActivity.class, transcript.getClass());
        WebView web = transcript.findViewById(R.id.trancript_text);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h2>Entrance Hall</h2>") && html.endsWith(transcript.getString(R.string.copyright_text)));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true return means the web view does not load the link itself; a tel link starts
        // ACTION_DIAL and an https link starts ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5550100"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(transcript).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(transcript).getNextStartedActivity().getAction());
        // Home in the side menu closes the transcript and the tour below it.
        ListView menu = transcript.findViewById(android.R.id.list);
        // Rows are built through the adapter, so the list need not have laid them out; the row
        // showing Tours is the one clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (AppHost.visibleTexts(row).contains("Tours")) {
                assertTrue(menu.performItemClick(row, i, menu.getAdapter().getItemId(i)));
            }
        }
        assertEquals(SelectionHomeActivity.class, host.settle().getClass());
    }

    @Test
    public void theLastRoomOfADemoTourOffersThePurchaseToTheHome() throws Exception {
        // RosecliffDemo is opened as type 1, for a result; its last room offers Buy tour where a
        // next room would be.
        TourActivity tour = openTour("RosecliffDemo", 1);
        ((ViewPager) tour.findViewById(R.id.tour_pager)).setCurrentItem(2);
        shows(tour, "3 Library", "2", "Buy tour");
        // Next on the last demo room returns to the home, which then shows the purchase failure
        // alert.
        tap(tour, R.id.tour_room_next_button);
        Activity home = host.settle();
        assertEquals(SelectionHomeActivity.class, home.getClass());
        // The home starts the purchase, which the billing stand-in refuses as unpaid.
        assertEquals("The tour could not be bought. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static int backgroundOf(View view) {
        // The resource the view's background drawable was created from, used to tell the play and
        // pause icons apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Taps a view and settles, with the receivers the app registers meanwhile held to the rule of
     * Android 14 for its target: one registered without its export flag is refused.
     */
    private Activity openOnAndroid14(View view) throws Exception {
        // The check is on only around this click and is cleared in finally, so later steps and
        // tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            assertTrue(view.performClick());
            return host.settle();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void substopsPlayOnAfterTheirListClosesAndOpenVideoTranscriptAndZoom() throws Exception {
        String audio = content("RosecliffEnglish") + "/Floor1/1/SubStops/s101.wav";
        // A length of 3600000 ms is registered for the substop audio, so it is still playing
        // throughout the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        TourActivity tour = openTour("RosecliffEnglish", 0);
        // Opened with the export-flag check on, so the substop list must register its receivers
        // with the flag or the tap fails.
        Activity substops = openOnAndroid14(page(tour).findViewById(R.id.tour_browse_substops_button));
        ListView list = substops.findViewById(android.R.id.list);
        assertEquals(List.of("Entrance Hall", "101 Portrait of the Owner", "102 Film of the Hall"),
                AppHost.visibleTexts(substops.getWindow().getDecorView()));
        View row = list.getChildAt(0);
        // Loading is hidden before the toggle, so the row is ready to play.
        assertEquals(View.GONE, row.findViewById(R.id.loading).getVisibility());
        assertTrue(row.findViewById(R.id.substop_audio_toggle).performClick());
        host.settle();
        SeekBar bar = row.findViewById(R.id.substop_audio_progress_bar);
        // The bar's maximum is the audio length, 3600000, and its progress moves once playback
        // runs.
        assertEquals(3600000, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        assertEquals(R.drawable.icon_pause, backgroundOf(row.findViewById(R.id.substop_audio_toggle)));
        // While a drag is tracked, progress stays where it is set, at 30000; after release,
        // playback moves it past that point.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        host.settle();
        assertEquals(30000, bar.getProgress());
        drag.onStopTrackingTouch(bar);
        host.settle();
        assertTrue(bar.getProgress() > 30000);

        // Leaving the list does not stop substop audio: the substop_playback service still reports
        // Playing, and the reopened list shows its row with the pause icon.
        substops.onBackPressed();
        assertEquals(tour, host.settle());
        MusicService service = ((SmartMansionApplication) tour.getApplication()).getAudioManager().getService("substop_playback");
        assertEquals(MusicPlayerListener.State.Playing, service.getState());
        tap(tour, R.id.tour_browse_substops_button);
        substops = host.settle();
        list = substops.findViewById(android.R.id.list);
        assertEquals(R.drawable.icon_pause, backgroundOf(list.getChildAt(0).findViewById(R.id.substop_audio_toggle)));

        // The video substop plays full screen (to its end here) and the list comes back.
        assertTrue(list.getChildAt(1).findViewById(R.id.substop_audio_toggle).performClick());
        // peek leaves the intent queued, so the next settle can still start MediaPlayerActivity.
        Intent video = shadowOf(substops).peekNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("extra_media_url").endsWith("/SubStops/s102.mp4"));
        // The video plays to its end, and settle returns the substop list.
        assertEquals(substops, host.settle());
        // No row plays now: a drag on the first row's bar is taken without a crash.
        bar = list.getChildAt(0).findViewById(R.id.substop_audio_progress_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        Activity transcript = openOnAndroid14(list.getChildAt(0).findViewById(R.id.substop_more_menu_button));
        // The TranscriptPath extra carries the transcript HTML itself, not a path.
        assertEquals("<p>The owner sat for this portrait in 1901.</p>", transcript.getIntent().getStringExtra("TranscriptPath"));
        transcript.onBackPressed();
        assertEquals(substops, host.settle());

        ImageView expanded = substops.findViewById(R.id.expanded_image);
        View thumb = list.getChildAt(0).findViewById(R.id.substop_enlarge_button);
        assertTrue(thumb.performClick());
        host.settle();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        substops.onBackPressed();
        host.settle();
        assertEquals(View.GONE, expanded.getVisibility());
        // Back shrinks the image to the thumbnail's size.
        Rect bounds = new Rect();
        Rect screen = new Rect();
        thumb.getGlobalVisibleRect(bounds);
        substops.findViewById(R.id.container).getGlobalVisibleRect(screen);
        // After back, the image is scaled to the larger of the thumbnail-to-container width and
        // height ratios; for example, a 100 by 50 thumbnail in a 400 by 800 container gives
        // max(0.25, 0.0625) = 0.25.
        assertEquals(Math.max((float) bounds.width() / screen.width(), (float) bounds.height() / screen.height()),
                expanded.getScaleX(), 0.001f);

        // A room position with no tour named opens an empty list.
        Activity none = Robolectric.buildActivity(SubstopActivity.class, new Intent(tour, SubstopActivity.class)
                .putExtra(SubstopActivity.INTENT_EXTRA_ROOM_POSITION, 0)).setup().get();
        // With no tour name in the intent, the list is left without an adapter.
        assertNull(((ListView) none.findViewById(android.R.id.list)).getAdapter());
    }

    /**
     * Fills the feedback form (the choices keep their defaults), sends it and returns the
     * message shown.
     */
    private static String sendFeedback(Activity feedback, String email, String answer) {
        ((EditText) feedback.findViewById(R.id.inputChoice1)).setText(email);
        ((EditText) feedback.findViewById(R.id.inputChoice5)).setText(answer);
        ((EditText) feedback.findViewById(R.id.inputChoice7)).setText(answer);
        // button1 sends the form; the reply is an alert, and its message is returned.
        assertTrue(feedback.findViewById(R.id.button1).performClick());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theRatingPromptComesBackUntilAnsweredAndTheFeedbackIsPostedOrKept() throws Exception {
        // The form server collects each post as a map of entry names to values, so the test can
        // read what was sent.
        FeedbackFormServer server = host.serve(new FeedbackFormServer());
        server.start(FeedbackFormServer.PORT);
        TourActivity tour = openTour("RosecliffEnglish", 0);
        tap(tour, R.id.tour_room_next_button);
        // The second room is the tour's rate stop; "not now" puts the prompt off till next time.
        assertTrue(host.settle().findViewById(R.id.button_negative).performClick());
        assertEquals(tour, host.settle());
        // Leaving room 2 and coming back brings the prompt again, and this time it is answered
        // through the feedback button.
        tap(tour, R.id.tour_room_previous_button);
        tap(tour, R.id.tour_room_next_button);
        assertTrue(host.settle().findViewById(R.id.button_feedback).performClick());
        Activity feedback = host.settle();
        assertEquals(FeedbackActivity.class, feedback.getClass());

        // An empty email is refused as an unfilled form, "visitor@" fails the email check, and a
        // full address is thanked.
        assertEquals("Please fill out the form", sendFeedback(feedback, "", "Lovely"));
        assertEquals("Please enter a valid Email", sendFeedback(feedback, "visitor@", "Lovely"));
        assertEquals("Thank You for your feedback", sendFeedback(feedback, "visitor@example.org", "Lovely"));
        // The post goes out in the background, so the test polls up to 100 times at 50 ms, about
        // five seconds.
        for (int i = 0; i < 100 && server.getPosts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The email and the free answer must arrive under their entry names in the first post.
        assertEquals("visitor@example.org", server.getPosts().get(0).get("entry.432642197"));
        assertEquals("Lovely", server.getPosts().get(0).get("entry.1757945001"));
        // Offline the answers are kept, marked not uploaded.
        ConnectivityManager network = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the answers are stored locally and the server gets no second
        // post.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("Thank You for your feedback", sendFeedback(feedback, "guest@example.org", "Later"));
        FeedbackDBHelper db = new FeedbackDBHelper(feedback);
        for (int i = 0; i < 100 && db.getAllFeedbacks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("guest@example.org", db.getAllFeedbacks().get(0).getQestion1());
        assertEquals(1, server.getPosts().size());
        // Online with the form server down, they are kept too.
        server.close();
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals("Thank You for your feedback", sendFeedback(feedback, "later@example.org", "Kept"));
        for (int i = 0; i < 100 && db.getAllFeedbacks().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("later@example.org", db.getAllFeedbacks().get(1).getQestion1());

        // Confirming the thank-you alert returns to the tour.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(tour, host.settle());
        // Answered: the prompt does not come back.
        tap(tour, R.id.tour_room_previous_button);
        tap(tour, R.id.tour_room_next_button);
        // With the prompt answered, returning to room 2 leaves the tour in front.
        assertEquals(tour, host.settle());
    }

    @Test
    public void theTourAsksForLocationAndPlaysWhenRefused() throws Exception {
        // Location is refused, so openTour builds the tour directly, and the tour must ask for
        // ACCESS_FINE_LOCATION alone.
        TourActivity tour = openTour("RosecliffEnglish", 0, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(shadowOf(tour).getLastRequestedPermission().requestedPermissions));
        // The refusal is answered with the request code the tour used, and the tour then has no
        // location.
        tour.onRequestPermissionsResult(shadowOf(tour).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(tour.getCurrentLocation());
        // Room audio still plays without a location.
        tap(tour, R.id.tour_room_next_button);
        tapAudio(tour, com.google.android.exoplayer2.ui.R.id.exo_play);
        assertTrue(player(tour).getPlayWhenReady());
    }

    /**
     * Stands for the store app's page.
     */
    public static class StorePage extends Activity {
    }

    @Test
    public void rateNowOpensTheStorePageAndThePromptDoesNotComeBack() throws Exception {
        // A package manager entry for an activity that handles VIEW intents with the market scheme
        // lets the rate-now link resolve and start in the test.
        ComponentName store = new ComponentName("com.android.vending", StorePage.class.getName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        TourActivity tour = openTour("RosecliffEnglish", 0);
        tap(tour, R.id.tour_room_next_button);
        // Rate now on room 2's prompt opens the store page for this app's package.
        assertTrue(host.settle().findViewById(R.id.button_positive).performClick());
        Activity page = host.settle();
        assertEquals("market://details?id=com.belritix.smartmansions", page.getIntent().getDataString());
        page.finish();
        assertEquals(tour, host.settle());
        // Coming back to room 2 shows no prompt again.
        tap(tour, R.id.tour_room_previous_button);
        tap(tour, R.id.tour_room_next_button);
        assertEquals(tour, host.settle());
    }
}
