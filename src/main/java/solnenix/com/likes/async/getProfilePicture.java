/*
 * Fetches the signed-in user's profile picture URL from the API and shows that image in a
 * roundedImageView. doInBackground sends the users/self request with the access token and returns
 * data.profile_picture from a 200 JSON response. It returns null when there is no network, on any
 * other status and on any exception. onPostExecute runs on the UI thread: null shows an error
 * toast, and otherwise the shared Volley image loader fetches the bitmap into the view.
 */
package solnenix.com.likes.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import solnenix.com.likes.utils;
import solnenix.com.likes.view.roundedImageView;
import solnenix.com.likes.volley.ImageCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class getProfilePicture extends AsyncTask<String, String, String>
{
    Activity activity;
    String AuthToken="";
    roundedImageView riv;

    public getProfilePicture(Activity activity, String AuthToken, roundedImageView riv) {
        this.activity=activity;
        this.AuthToken=AuthToken;
        this.riv=riv;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... f_url)
    {
        // With no network no request is made, and the null result leads to the error toast.
        if(!utils.isNetworkAvailable(activity))
            return null;
        try
        {
            // The token is appended to the query string as is, without URL encoding.
            String url=utils.getApiUrl()+"/v1/users/self/?access_token="+AuthToken;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK)
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();

                JSONObject jobj = new JSONObject(out.toString());
                // A missing data object or profile_picture key throws a JSONException, which the
                // catch below turns into null.
                return jobj.getJSONObject("data").getString("profile_picture");
            }
            else
            {
                //Closes the connection.
                response.getEntity().getContent().close();
                // A non-200 status is thrown as an IOException so it takes the same null path as
                // other failures.
                throw new IOException(statusLine.getReasonPhrase());
            }
        }
        catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    @Override
    protected void onPostExecute(String profilePicUrl)
    {
        if(profilePicUrl==null)
        {
            Toast.makeText(activity.getApplicationContext(),"Error while downloading profile picture.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            ImageCacheManager.getInstance().getImageLoader().get(profilePicUrl, new ImageLoader.ImageListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // Volley can call onResponse at once with a null bitmap when the image is not
                    // cached, so only a real bitmap is set.
                    if (response.getBitmap() != null)
                    {
                        riv.setImageBitmap(response.getBitmap());
                    }
                }
            });

        }
    }
}
