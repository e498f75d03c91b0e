/*
 * Downloads one URL to a local file path on a background task, updating a customProgressBar, and
 * re-enables a share button at the end. The AsyncTask steps run in order. onPreExecute zeroes the
 * progress and disables the button. doInBackground streams the bytes and publishes percentages,
 * which onProgressUpdate applies on the UI thread. onPostExecute then reports a failure or
 * finishes the download. On success for non-premium users, a downloaded .png has a watermark
 * drawable drawn onto it on a separate thread and is written back in place. The button's tag
 * becomes the file path, which media_adapter's repost handler reads as the file to share.
 */
package solnenix.com.likes.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import solnenix.com.likes.R;
import solnenix.com.likes.mainActivity;
import solnenix.com.likes.view.customProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class downloadImage extends AsyncTask<String, String, Boolean>
{

    Activity activity;
    customProgressBar pb;
    ImageView reshareBTN;
    /**
     * The destination file, which later also becomes the share button's tag.
     */
    String Path;

    public downloadImage(Activity activity, customProgressBar pb, ImageView reshareBTN, String Path) {
        this.activity=activity;
        this.pb=pb;
        this.reshareBTN=reshareBTN;
        this.Path=Path;
    }
    
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        pb.setProgress(0);
        reshareBTN.setEnabled(false);
    }

    @Override
    protected Boolean doInBackground(String... f_url)
    {
        try
        {
            // Only the first URL passed to execute is used.
            URL url = new URL(f_url[0]);
            // This first connection only supplies the content length; the bytes are read from a
            // second stream opened by url.openStream.
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream to write file
            OutputStream output = new FileOutputStream(Path);

            // The file is copied in 1024-byte chunks, with a progress update after each chunk.
            byte data[] = new byte[1024];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Progress is a percentage: 512 of 2048 bytes gives 25. None is shown if the length
                // is unknown (-1) or 0.
                if (lengthOfFile > 0) {
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                }
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            return true;

        } catch (Exception e) {
            // Any failure (bad URL, network or file error) returns false; the message is
            // concatenated with an empty string because getMessage can be null.
            Log.e("Error: ", e.getMessage() + "");
            return false;
        }
    }

    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) {
        // Turns the published percentage string back into an int on the UI thread.
        pb.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(Boolean res)
    {
        if(!res)
        {
            Toast.makeText(activity.getApplicationContext(),"Error while downloading image.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            pb.setProgress(360);
            final BitmapFactory.Options option = new BitmapFactory.Options();
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final Bitmap watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.watermark, option);
            // The activity must be a mainActivity or this cast throws.
            final boolean hasPremium=((mainActivity)activity).mIsPremium;
            if (!hasPremium)
            {
                // The type is decided by the last four characters of the path, so only files
                // ending in .png get the watermark.
                if (Path.substring(Path.length()-4).equals(".png"))
                {
                    // The file and watermark are decoded on the UI thread; only the overlay and
                    // the rewrite run on thread t.
                    final Bitmap orig = BitmapFactory.decodeFile(Path, option);
                    Thread t = new Thread()
                    {
                        public void run()
                        {
                            try
                            {
                                Bitmap newImg = overlay(orig, watermark);
                                File fileToWriteTo = new File(Path);
                                FileOutputStream fos = new FileOutputStream(fileToWriteTo);
                                // The watermarked copy overwrites the downloaded file as a
                                // full-quality PNG.
                                newImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                // All three bitmaps are recycled only after a successful write.
                                newImg.recycle();
                                orig.recycle();
                                watermark.recycle();
                            }
                            catch (FileNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };
                    t.start();
                }
                else if(Path.substring(Path.length()-4).equals(".mp4"))
                {

                }
            }
            // The tag and button are set right away without waiting for thread t, so a share can
            // start before the watermark is written.
            reshareBTN.setTag(Path);
            reshareBTN.setEnabled(true);
        }
    }
    /**
     * Copies bmp1 into a mutable ARGB_8888 bitmap and draws bmp2 onto it unscaled at the top-left
     * corner, since the Matrix is the identity.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Log.d("sizeOfWatermarkedImage", String.valueOf(bmp1.getWidth()));
        Bitmap bmOverlay = bmp1.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }
}
