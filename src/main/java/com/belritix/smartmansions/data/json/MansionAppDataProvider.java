package com.belritix.smartmansions.data.json;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belritix.smartmansions.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Provides data stored in JSON format in the raw resource mansions
 */
public class MansionAppDataProvider {
   /**
    * Read chunk size for copyLarge, so a 10 KB resource copies in about two reads.
    */
   static final int BUFFER_SIZE = 10240;

   static final String TAG = MansionAppDataProvider.class
            .getSimpleName();

   final Context mContext;

   public MansionAppDataProvider(Context aContext) {
      mContext = aContext;
   }

   public Mansions loadMansions() {
      // The raw resource stream is opened for each call and closed after it is read.
      Resources res = mContext.getResources();
      try (InputStream inputStream = res.openRawResource(R.raw.mansions)) {
         return createFromInputStream(inputStream);
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * private member function to create objects from input stream after reading
    * through json text
    * 
    * @param aInputStream
    * @return
    */
   private Mansions createFromInputStream(InputStream aInputStream) {
      // A null stream is logged and the method returns null.
      if (aInputStream == null) {
         Log.d(TAG, "Can not populate mansions,configuration path missing");
      } else {
         ByteArrayOutputStream byteArrayOutPutStream;
         try {
            byteArrayOutPutStream = new ByteArrayOutputStream();
            copyLarge(aInputStream, byteArrayOutPutStream);
            // Bytes are decoded with the platform default charset, so the resource text must match
            // it.
            JSONObject jsonInput = new JSONObject(new String(
                     byteArrayOutPutStream.toByteArray()));
            return new Mansions(jsonInput);
         } catch (Exception e) {
            Log.e(TAG, "Exception while createFromInputStream", e);
         }
      }
      return null;
   }

   /**
    * copy input stream to destination stream using large buffer
    * 
    * @param inputStream
    * @param destinationStream
    * @return number of bytes copied
    * @throws IOException
    */
   public long copyLarge(InputStream inputStream, OutputStream destinationStream)
            throws IOException {
      byte[] buffer = new byte[BUFFER_SIZE];
      long count = 0L;
      int n = 0;
      // The loop stops at any read of zero or fewer bytes, not only at the end-of-stream value -1.
      while ((n = inputStream.read(buffer)) > 0) {
         destinationStream.write(buffer, 0, n);
         count += n;
      }
      return count;
   }

}
