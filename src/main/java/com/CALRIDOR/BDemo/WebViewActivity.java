/*
 * Picks a gallery image, crops it square and hands it to Unity, or deletes that image, depending
 * on the "type" extra. onCreate first sets IMG_PATH with checkTempDir and points imageUri at
 * image.jpg there. For "openPhoto", a pick starts under PHOTOZOOM, onActivityResult passes the
 * picked Uri to startPhotoZoom, and the crop result (PHOTORESOULT) is decoded from imageUri.
 * SaveBitmap then rewrites that image and sends its file URI to
 * PickerEventListener.OnImageLoadCallByPlugin. For "deletePhoto", the file is removed and the
 * activity finishes.
 */
package com.CALRIDOR.BDemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebViewActivity extends Activity {
	// 从相册获取图片
	public final static int PHOTOZOOM = 2;
	// 返回的结果
	public final static int PHOTORESOULT = 3;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public final static String FILE_NAME = "image.jpg";
	/**
	 * Static and set by checkTempDir in onCreate; SaveBitmap and deleteFile build their paths from
	 * it.
	 */
	public static String IMG_PATH;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final String TAG = "WebViewActivity";
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkTempDir();
		imageUri = Uri.fromFile(new File(IMG_PATH + "/" + FILE_NAME));
		Intent intent = getIntent();
		String extra_data = intent.getStringExtra("type");
		// Only openPhoto and deletePhoto are acted on; any other value starts nothing and leaves
		// the activity open.
		if (extra_data.equals("openPhoto")) {
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			// The pick result goes to cropping. The crop uses PHOTORESOULT.
			startActivityForResult(intent2, PHOTOZOOM);
		}
		else if (extra_data.equals("deletePhoto")) {
			Log.d(TAG, "delete Photo");
			deleteFile();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so a cancelled pick or crop
		// finishes and returns here.
		if (resultCode == NONE) {
			finish();
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
		if (data == null || "".equals(data)) {
			return;
		}
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// The cropped image is read from imageUri, not from data, because the crop was told to
		// write to that file.
		if (requestCode == PHOTORESOULT && data != null && imageUri != null) {
			Bitmap bitmap = decodeUriAsBitmap(imageUri);
			// An undecodable file finishes the activity without any message to Unity.
			if (bitmap == null) {
				finish();
				return;
			}
			try {
				SaveBitmap(bitmap);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
			Log.e(TAG, TAG + " decodeUriAsBitmap success: " + bitmap
					+ " uri:" + imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			Log.e(TAG, TAG + " decodeUriAsBitmap err");
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public void startPhotoZoom(Uri uri) {
		// Only the bounds are decoded to pick the crop size. If the stream cannot be read, width
		// and height stay 0.
		int width = 0, height = 0, max_size = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
			width = options.outWidth;
			height = options.outHeight;
		} catch (IOException e) {
			e.printStackTrace();
		}

		max_size = Math.max(width, height);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		if (max_size > 300 || max_size==0) {
			intent.putExtra("outputX", 800);
			intent.putExtra("outputY", 800);
		}
		else if (max_size <= 300) {
			intent.putExtra("outputX", 256);
			intent.putExtra("outputY", 256);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The crop writes straight to imageUri instead of returning data. That file is read back
		// for PHOTORESOULT.
		intent.putExtra("return-data", false);
		intent.putExtra("output", imageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Re-encodes as JPEG at quality 100 into the same file the crop wrote. The activity finishes
	 * after close succeeds, or at once, with no report, when the file cannot be opened.
	 */
	public void SaveBitmap(Bitmap bitmap) throws IOException {
		FileOutputStream out = null;
		try {
			// The folder is created again in case it was removed after checkTempDir ran.
			File file = new File(IMG_PATH);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			out = new FileOutputStream(IMG_PATH + "/" + FILE_NAME);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // 把数据写入文件
		try
		{
			 // 刷新
	       out.flush();
	    } catch (IOException e)
	    {
		   e.printStackTrace();
		}

		try
		{

	       out.close();

	       UnityPlayer.UnitySendMessage("PickerEventListener", "OnImageLoadCallByPlugin", "file://" + IMG_PATH + "/" + FILE_NAME);
	       Log.d(TAG, "photo selected finished!");

	       finish();

	    } catch (IOException e)
	    {
	      e.printStackTrace();
	    }

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or channel-up without repeat finishes the activity, and the key is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
        	finish();
        } else if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP
        		&& event.getRepeatCount() == 0) {
        	finish();
        }
		return super.onKeyDown(keyCode, event);
	}

	private void deleteFile() {
		String filePath = IMG_PATH + "/" + FILE_NAME;
		File file = new File(filePath);
		if (!file.exists()) {
			finish();
			return;
		}

		// When the path is a directory, its direct entries are deleted first so that the directory
		// itself can be removed.
		if (file.isDirectory()) {
			String[] filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				File delfile = new File(file, filelist[i]);
				delfile.delete();
			}
		}
		file.delete();
		finish();
	}

	void checkTempDir() {
		// Example: for package p, the folder is <external storage>/Download/SnakeData/p. IMG_PATH
		// is set whether or not mkdirs succeeded, and the log shows which.
		File tmpDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/SnakeData/" + getPackageName());
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		IMG_PATH = tmpDir.getPath();
		Log.d(TAG, "path:" + IMG_PATH + " make dirs:" + tmpDir.exists());
	}
}
