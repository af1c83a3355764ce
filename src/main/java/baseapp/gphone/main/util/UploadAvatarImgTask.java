/*
 * Uploads a picked image as the new avatar. Off the UI thread it reads the image from a content
 * Uri, center-crops and scales it to 256x256, encodes it as JPEG, and posts it in a multipart form
 * together with the current avatar file name and a derived old name. The response body comes back
 * as one trimmed string, or null on any exception. onPostExecute on the UI thread then refreshes
 * the profile views or shows a busy toast, and hides the progress dialog in every case.
 */
package baseapp.gphone.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.view.TopBarView;
import baseapp.gphone.main.view.profile.MainProfileView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class UploadAvatarImgTask extends AsyncTask<Void, Void, String>
{
	private final String filePath;
	private final Uri imageToUpload;    
	
	public UploadAvatarImgTask(final Uri imageToUpload, final String filePath)
	{
	    this.imageToUpload = imageToUpload;
        this.filePath = filePath;
    }
	
	@Override
	public String doInBackground(Void... unused)
	{
		Manager manager = Manager.getInstance();
		BaseApp baseApp = BaseApp.getInstance();
		
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		
		try
        {
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost("https://files.upload-host.example/avatar/upload_new.php");
            // Turning off the Expect: 100-continue handshake makes the client send the body with
            // the request headers instead of waiting for an interim server reply.
            httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
            
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    
            // Avatar Image file
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // decodePendingAvaImg returns null on any read or decode failure; compress on null
            // then throws, the catch below turns that into a null result, and onPostExecute shows
            // the busy toast.
            final Bitmap pendingUploadImg = decodePendingAvaImg(baseApp);
            pendingUploadImg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            byte[] data = bos.toByteArray();
            bos.close();
            entity.addPart("uploadedfile", new ByteArrayBody(data, manager.avatarId));
            
            // Old avatar file name
            final int lastIndexOfDot = manager.avatarId.lastIndexOf('.');
            String oldBaseName = manager.avatarId.substring(0, lastIndexOfDot);
            if (oldBaseName.endsWith("_"))
            {
                oldBaseName = oldBaseName.substring(0, oldBaseName.length() - 1);
            }
            else
            {
                oldBaseName += "_";
            }
            final String ext = manager.avatarId.substring(lastIndexOfDot + 1, manager.avatarId.length());
            final String old = oldBaseName + "." + ext;
            entity.addPart("old", new StringBody(old));
            
            // New avatar file name
            entity.addPart("new", new StringBody(manager.avatarId));
            
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost, localContext);
                    
            // Lines are joined with no separator, so a multi-line body becomes one string; trim
            // then drops surrounding whitespace before the caller checks the last character.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse = "";
            String s = "";
            while ((s = reader.readLine()) != null)
            {
                sResponse += s;
            }
            reader.close();
            
            result = sResponse.trim();
        }
        catch (Exception e)
        {
            result = null;
            
            e.printStackTrace();
        }
        finally
        {
            // Runs whether the request succeeded or threw, so the connections are released either
            // way.
            httpClient.getConnectionManager().shutdown();
        }
		
		return result;
	}
	
	@Override
	public void onPostExecute(String response)
	{
	    final BaseApp baseApp = BaseApp.getInstance();
	    
	    // null means doInBackground caught an exception while decoding, building the form or
	    // talking to the server.
	    if (response == null)
        {
            baseApp.toastS("{close}" + baseApp.getString(R.string.server_busy_try_again));
        }
	    else
	    {
    		Log.i("Response", response);
    		
            // Only the final character is checked, so "1" and "01" both count as success and "10"
            // does not; trailing whitespace can't interfere because the body was trimmed.
            if (response.endsWith("1"))
            {
            	baseApp.updateGamePlayersView();
            	MainProfileView.getInstance().updateView();
            	TopBarView.getInstance().updateView();
            	baseApp.toastL("{check}" + baseApp.getString(R.string.change_avatar_done));
            }
            else
            {
                baseApp.toastS("{close}" + baseApp.getString(R.string.server_busy_try_again));
            }
	    }
	    
        // Hide progress dialog
	    BaseProgressDialog.hideProgressDialog();
	}
	
	@Override
	public void onProgressUpdate(Void... unused)
	{
	    
	}
	
	/**
	 * Decodes the image twice from imageToUpload, because one decode consumes a stream: first
	 * bounds only to learn its size, then with a power-of-two inSampleSize. It then crops the
	 * longer side away and scales the square to 256x256. Returns null if opening, decoding or
	 * closing either stream throws, including when the second decode yields null and getWidth
	 * fails.
	 */
	private Bitmap decodePendingAvaImg(final Context context)
	{
        Bitmap result = null;
	    
	    final BitmapFactory.Options dimOnlyOpts = new BitmapFactory.Options();
        dimOnlyOpts.inJustDecodeBounds = true;
        
        final Rect outPadding = new Rect();
        
        {
            InputStream in = null;
            try
            {
                in = context.getContentResolver().openInputStream(imageToUpload);
                BitmapFactory.decodeStream(in, outPadding, dimOnlyOpts);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        
        // Image dimensions from the bounds-only decode
        int width_tmp = dimOnlyOpts.outWidth;
        int height_tmp = dimOnlyOpts.outHeight;
        
        int scaleDivisor = 1;
        
        // Halves the size until both sides are under 256, then backs off one step, so when it
        // halved at all the decoded image keeps a side of 256 or more. Trace 1000x800: 500x400
        // (2), 250x200 (4), then back to 2, giving about 500x400. The cap stops at 16 without
        // backing off, so 8000x8000 decodes at 16 to about 500x500, while 200x100 keeps 1.
        while (true)
        {
            if (scaleDivisor >= 16)
            {
                break;
            }
            else if (width_tmp >= 256 || height_tmp >= 256)
            {
                width_tmp /= 2;
                height_tmp /= 2;
                scaleDivisor *= 2;
                continue;
            }
            else
            {
                if (scaleDivisor > 1)
                {
                    scaleDivisor /= 2;
                }
                break;
            }
        }
        
        {
            InputStream in = null;
            try
            {
                in = context.getContentResolver().openInputStream(imageToUpload);
                
                final BitmapFactory.Options sampleSizeOption = new BitmapFactory.Options();
                sampleSizeOption.inSampleSize = scaleDivisor;
                final Bitmap decodedBitmap = BitmapFactory.decodeStream(in, outPadding, sampleSizeOption);
                
                int startX = 0;
                int startY = 0;
                final int width = decodedBitmap.getWidth();
                final int height = decodedBitmap.getHeight();
                Bitmap squareBitmap = null;
                
                // Square and portrait inputs take the else branch; a square one gets startY 0 and
                // is used whole. A landscape 500x400 starts at x 50 and keeps the 400x400 middle.
                if (width > height)
                {
                    startX = (width - height) / 2;
                    squareBitmap = Bitmap.createBitmap(decodedBitmap, startX, 0, height, height);
                    // The false filter flag selects unfiltered scaling; the crop is enlarged or
                    // shrunk to exactly 256 on each side.
                    squareBitmap = Bitmap.createScaledBitmap(squareBitmap, 256, 256, false);
                }
                else
                {
                    startY = (height - width) / 2;
                    squareBitmap = Bitmap.createBitmap(decodedBitmap, 0, startY, width, width);
                    squareBitmap = Bitmap.createScaledBitmap(squareBitmap, 256, 256, false);
                }
                
                result = squareBitmap;
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        
        return result;
	}
}
