/*
 * Lets the player pick a gallery photo or take a camera picture and turns it into a square
 * compressed image with targetSize pixels per side. startPick sets the size and format, then shows
 * a choice dialog or starts the single available source. The intent goes out through the
 * activity's requestIntent with this object as its handler, and onActivityResult decodes,
 * centre-crops, scales and compresses the image into outputStream. Success is signalled with
 * GameEvent.send(4), and a cancelled result or the dialog's cancel item with GameEvent.send(3).
 * After that, getImageData returns the bytes.
 */
package com.valtavik.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressLint("FloatMath")
public class ImagePicker implements GameActivity.IntentRequestHandler
{
	public static final int IntentRequestPhotoLibrary  = 1;
	public static final int IntentRequestCapureImage   = 2;
	public static final int IntentRequestChinaTelcomPay   = 3;
	
	/**
	 * Edge length in pixels of the output square, set by each startPick call and read by the
	 * capture and decode steps.
	 */
	private int targetSize;
	/**
	 * Starting capacity of outputStream, 64 KiB, doubled each time compression throws
	 * IndexOutOfBoundsException.
	 */
	private int curBufferSize = 64 * 1024;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;
	/**
	 * Holds the latest compressed image; it is reset before each compression, so getImageData
	 * returns only the most recent result.
	 */
	private ByteArrayOutputStream outputStream = new ByteArrayOutputStream(curBufferSize);
	
	// size is the output edge in pixels, at least 8. Returns false for a smaller size or when
	// neither source remains. With one source only, that source opens at once.
	public boolean startPick(boolean photo, boolean camera, int size, boolean png, boolean jpg)
	{
		targetSize = size;
		
		if (targetSize < 8)
		{
			Log.w("ImagePicker", "Too small image size " + targetSize + ", can't pick!");
			
			return false;
		}
		
		if (camera)
		{
			if (!checkCameraHardware(GameActivity.context))
			{
				Log.w("ImagePicker", "No camera in this device!");
				
				// A device without a camera turns a camera request into photo only, or into a
				// false return when photo was also off.
				camera = false;
			}
		}
		
		// JPEG is chosen only when jpg is true; otherwise the output is PNG.
		if (jpg)
			outputFormat = Bitmap.CompressFormat.JPEG;
		else
			outputFormat = Bitmap.CompressFormat.PNG;
		
		if (photo && camera)
		{
			// Items are photo, camera and cancel, in that order, matching indices 0, 1 and 2 in
			// the switch below.
			final CharSequence[] chooseList = {
					GameActivity.context.getResources().getString(R.string.photo), 
					GameActivity.context.getResources().getString(R.string.camera), 
					GameActivity.context.getResources().getString(R.string.cancel)};
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(GameActivity.activity)
				.setTitle(R.string.choose)
				.setItems(chooseList, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which) 
						{
						case 0:
						{
							pickPhoto();
							
							break;
						}
						
						case 1:
						{
							captureImage();
							
							break;
						}
						
						case 2:
						{
							GameEvent.send(3);
							
							break;
						}
						}
					}
				});
			// The dialog is not cancelable, so the player must pick an item, and each item leads
			// to an intent or to GameEvent.send(3).
			dlg.setCancelable(false);
			// The dialog is shown from the activity handler, while startPick returns true at once.
			GameActivity.activity.getHandler().post(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			dlg.show();
	    		}
	    	});
		}
		else if (photo)
		{
			pickPhoto();
		}
		else if (camera)
		{
			captureImage();
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	private void pickPhoto()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		GameActivity.activity.requestIntent(intent, IntentRequestPhotoLibrary, this);
	}
	
	private void captureImage()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Above 128 pixels the camera is asked to write the full picture to the cache file; at 128
		// or below, only the thumbnail in the result extras is expected.
		if (targetSize > 128)
		{
			File imageFile = new File(getCapureImageFilePath());
			Uri imageFileUri = Uri.fromFile(imageFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		}
		
		GameActivity.activity.requestIntent(intent, IntentRequestCapureImage, this);
	}
	
	public byte[] getImageData()
	{
		// Empty before the first result, since the stream starts empty.
		return outputStream.toByteArray();
	}
	
	private boolean checkCameraHardware(Context context)
	{
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) 
	    {
	        // this device has a camera
	        return true;
	    }
	    else
	    {
	        // no camera on this device
	        return false;
	    }
	}
	
	private String getCapureImageFilePath()
	{
		// A fixed path in the cache directory, overwritten by each capture and read back in
		// onActivityResult.
		return GameActivity.context.getCacheDir().getAbsolutePath() + "/temp.png";
	}
	
	// Two-pass decode: bounds first, then a subsampled decode. 3000x2000 with targetSize 256 gives
	// ratios 11 and 7, so inSampleSize 7, which BitmapFactory rounds down to 4 (750x500), keeping
	// the shorter side at least targetSize.
	private Bitmap loadFromFile(String filePath)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    	bmpFactoryOptions.inJustDecodeBounds = true;
    	
        BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
        
        int heightRatio = bmpFactoryOptions.outHeight / targetSize;
        int widthRatio = bmpFactoryOptions.outWidth / targetSize;
        
        // Subsamples only when both sides are at least twice targetSize. Otherwise the full image
        // is decoded.
        if (heightRatio > 1 && widthRatio > 1)
        {
            if (heightRatio < widthRatio)
                bmpFactoryOptions.inSampleSize = heightRatio;
            else
                bmpFactoryOptions.inSampleSize = widthRatio;
        }
        
        // Reset so that the second decode returns pixels instead of only the bounds.
        bmpFactoryOptions.inJustDecodeBounds = false;
        
        return BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			Bitmap bmpDecoded = null;
			
			if (requestCode == IntentRequestCapureImage)
			{
				if (data != null && data.getExtras() != null)
				{
					// The thumbnail in the "data" extra is used when present and large enough.
					bmpDecoded = (Bitmap)data.getExtras().get("data");
					if (bmpDecoded != null)
					{
						// too small thumbnails are dropped and the image file is loaded instead
						float sizeScale = (float)Math.min(bmpDecoded.getWidth(), bmpDecoded.getHeight()) / targetSize;
						// For example, a 160x120 thumbnail with targetSize 200 gives 120/200 =
						// 0.6, which is below 0.9, so the file is loaded instead.
						if (sizeScale < 0.9f)
							bmpDecoded = null;
					}
				}
				
				if (bmpDecoded == null)
				{
					// This file is written only when captureImage passed EXTRA_OUTPUT, that is,
					// when targetSize is above 128.
					bmpDecoded = loadFromFile(getCapureImageFilePath());
				}
			}
			else if (requestCode == IntentRequestPhotoLibrary)
			{
				// The picked content URI is resolved to a file path through the MediaStore DATA
				// column of the first cursor row.
				Uri imgFileUri = data.getData();
				
				Cursor cursor = GameActivity.activity.getContentResolver().query(imgFileUri, null, null, null, null);
				cursor.moveToFirst();
				String imgFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				
				bmpDecoded = loadFromFile(imgFilePath);
			}

			Bitmap bmpScaled = bmpDecoded;
			// Centre crop to a square on the shorter side; for example, 800x600 gives cropLeft
			// (800-600)/2 = 100 and a 600x600 square.
			if (bmpDecoded.getWidth() != bmpDecoded.getHeight())
			{
				int cropLeft = 0;
				int cropTop = 0;
				int cropSize = 0;
				
				if (bmpDecoded.getWidth() > bmpDecoded.getHeight())
				{
					cropLeft = (bmpDecoded.getWidth() - bmpDecoded.getHeight()) / 2;
					cropSize = bmpDecoded.getHeight();
				}
				else
				{
					cropTop  = (bmpDecoded.getHeight() - bmpDecoded.getWidth()) / 2;
					cropSize = bmpDecoded.getWidth();
				}
				
				bmpScaled = Bitmap.createBitmap(bmpDecoded, cropLeft, cropTop, cropSize, cropSize);
			}

			// Then scaled to exactly targetSize on each side, with filtering.
			bmpScaled = Bitmap.createScaledBitmap(bmpScaled, targetSize, targetSize, true);
			
			// Compression is retried with a stream twice as large whenever it throws
			// IndexOutOfBoundsException; quality 100 is ignored for the lossless PNG format.
			while(true)
			{
				try
				{
					outputStream.reset();
					bmpScaled.compress(outputFormat, 100, outputStream);
					
					break;
				}
				catch (IndexOutOfBoundsException e)
				{
					curBufferSize *= 2;
					
					Log.w("ImagePicker", "Buffer is not enough, resize to " + curBufferSize);
					
					outputStream = new ByteArrayOutputStream(curBufferSize);
				}
			}
			
			GameEvent.send(4);
		}
		else
		{
			GameEvent.send(3);
		}
	}
}
