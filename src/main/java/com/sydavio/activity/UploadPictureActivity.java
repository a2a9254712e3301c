/*
 * Takes or picks a photo, scales it to the screen, and saves it as a JPEG at mMediaCapturePath in
 * a cache folder on external storage. For avatars it also crops the image square. On OK it uploads
 * the file and returns the image's server URL. onCreate builds the path and launches the camera
 * (request 0), the gallery (request 1), or a chooser. onActivityResult writes each result over the
 * same file, the crop result (request 2) included. OK starts a worker thread running uploadFile,
 * which posts what=1 or what=0 to the handler. Any non-OK result from a launched activity closes
 * the screen.
 */
package com.sydavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavio.core.FormFile;
import com.sydavio.core.SocketHttpRequester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploadPictureActivity extends Activity {
	// 本地拍照的相片存放地址
	String mMediaCapturePath;
    String username;
	String filename;
	String fieldtype;
	String fieldvalue;
	/**
	 * A new dialog is made on each OK press. The handler dismisses it before checking the result,
	 * so it always exists when a message arrives.
	 */
	ProgressDialog pd;
	//图片来源：0=拍照、1=相册
	int picturesrc;
	//功能菜单
	Button btBack;
	Button btOk;
	//标题
	TextView tvTitle;
	//显示图片
	ImageView ivImage;
	// 用于处理上传结果
	Handler handler;    
    // 主机
    String host ="http://image.chatapp.example";
   
	/*(non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadscreen);	
		ivImage=(ImageView)findViewById(R.id.ivImage);	
		btBack=(Button)findViewById(R.id.btHeaderBack);
		btOk=(Button)findViewById(R.id.btHeaderOK);
		tvTitle=(TextView)findViewById(R.id.tvHeaderTitle);
		// Missing string extras are null. A missing picturesrc gives -1, which leads to the
		// chooser dialog.
		username=this.getIntent().getStringExtra("username");
		filename=this.getIntent().getStringExtra("filename");
		fieldtype=this.getIntent().getStringExtra("fieldtype");
		fieldvalue=this.getIntent().getStringExtra("fieldvalue");
		picturesrc=this.getIntent().getIntExtra("picturesrc", -1);	
		//新建文件目录
		File CameraPath = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "sydavio" + File.separator + "Cache");
		// If the folder cannot be created, the code only shows a toast and carries on; later
		// writes into it then fail.
		if (!CameraPath.exists()
				&& !CameraPath.mkdirs()) {
            Toast.makeText(getApplicationContext(), "Path to file could not be created.", Toast.LENGTH_SHORT).show();
		}
		// 构造本地缓存文件名
		if(filename==null){
			// With no filename, a millisecond timestamp names the file. With filename "abc", the
			// path ends in "sydavio/Cache/abc.jpg".
			mMediaCapturePath = Environment.getExternalStorageDirectory() + File.separator
				+ "sydavio" + File.separator + "Cache" + File.separator + System.currentTimeMillis() + ".jpg";
		}else{
			mMediaCapturePath = Environment.getExternalStorageDirectory() + File.separator
			+ "sydavio" + File.separator + "Cache" + File.separator + filename + ".jpg";
		}
		btOk.setText(R.string.strStatusExitYes);
		btOk.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.uploadpic);
		//处理上传结果
		handler =new  Handler(){
			@Override
			public  void  handleMessage(Message msg){
				// The dialog closes on both outcomes. On failure the screen stays open, and
				// uploadFile has already shown a toast.
				pd.dismiss();
				if(msg.what==1){
					Bundle bundle = new Bundle();  
					// The text after the last "/" is the file name. For ".../Cache/abc.jpg" the
					// result is host + "/uploads/abc.jpg".
					bundle.putString("filename", host+"/uploads/"+ mMediaCapturePath.substring(mMediaCapturePath.lastIndexOf("/")+1)); 
					Intent in = new Intent();  
					in.putExtras(bundle);  
					setResult(RESULT_OK, in);  
					finish();  
				}
			}
		};
		btOk.setOnClickListener(new Button.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// 显示进度
				pd = new ProgressDialog(UploadPictureActivity.this);
			    pd.setMessage(getResources().getText(R.string.uploadingpic));
			    pd.show();
				//在后台线程上传图片
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg=handler.obtainMessage();
						if(uploadFile(mMediaCapturePath)){
							msg.what=1;
						}else{
							msg.what=0;
						}
						handler.sendMessage(msg);
						
					}
				}.start();
			}
		});
	    btBack.setOnClickListener(new Button.OnClickListener() {  	            
        	 public void onClick(View v){
        		 UploadPictureActivity.this.setResult(Activity.RESULT_CANCELED);
        		 UploadPictureActivity.this.finish(); 
			} 	 
        });
        //调用照相或者从相册功能
		if (picturesrc == 0) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT set, the camera writes straight to the cache file, so request 0
			// reads the file rather than the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mMediaCapturePath)));
			startActivityForResult(intent, 0);
		} else if (picturesrc == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
		} else {
			// Items 0 and 1 mirror the camera and gallery launches above. Dismissing this list
			// without choosing leaves the screen open with no image.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.selectpic)
					.setItems(R.array.PictureSource,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										Intent intent = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														mMediaCapturePath)));		
										startActivityForResult(intent, 0);
									}
									if (item == 1) {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent, 1);
									}
								}
							}).create();
			dialog.show();
		}				
	}			
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result closes the screen, a cancelled crop included, even though the file
		// has already been saved.
		if (resultCode == RESULT_OK) {		
			if (requestCode==0) {
				try {
					ShowMedia(mMediaCapturePath);
					if ((fieldtype != null)&&(fieldtype.equals("Avatar"))) {
						// Only the "Avatar" field goes through the square crop; any other field
						// uploads the scaled image as is.
						getImageClipIntent();
					}
				} catch (Exception ex) {
					finish();
				} catch (OutOfMemoryError ey) {
					finish();
				}
			}
			if (requestCode ==1) {
				try {
					// The gallery image is read fully into memory, decoded, and re-saved as JPEG
					// at the cache path. ShowMedia then reloads it scaled down.
					InputStream in = this.getContentResolver()
							.openInputStream(data.getData());
					byte[] mContent = readInputStream(in);
					Bitmap bitmap = BitmapFactory.decodeByteArray(mContent, 0,
							mContent.length);
					saveBitmapToFile(bitmap, mMediaCapturePath);
					ShowMedia(mMediaCapturePath);
					if ((fieldtype != null) && (fieldtype.equals("Avatar"))) {
						getImageClipIntent();
					}
				} catch (Exception ex) {
					finish();
				} catch (OutOfMemoryError ey) {
					finish();
				}
			}
			if (requestCode == 2) {
				// Because return-data is set, the cropped 100x100 bitmap arrives in the "data"
				// extra. Writing it over the file makes the upload send the cropped version.
				Bitmap photo = data.getParcelableExtra("data");
				saveBitmapToFile(photo, mMediaCapturePath);
				ivImage.setImageBitmap(photo);
			}
		} else {
			finish();
		}

	}
	/**
	 * Asks a crop activity for a 1:1 crop scaled to 100x100, returned as a bitmap. The result
	 * comes back as request 2.
	 */
	public void getImageClipIntent() {
		File cfile = new File(mMediaCapturePath);
		Uri mImageUri = Uri.fromFile(cfile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mImageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	/**
	 * 根据屏幕尺寸缩放图片，显示并保存
	 * */
    private void ShowMedia(String imageFilePath) throws Exception {
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();

		// Load up the image's dimensions not the image itself
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// loaded.
		BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

		// Example on a 720x1280 screen: for a 3000x4000 photo, heightRatio is ceil(3.125)=4 and
		// widthRatio is ceil(4.17)=5, so inSampleSize is 5. For 600x2000, widthRatio is 1, so the
		// image is decoded at full size.
		int heightRatio = (int) Math
				.ceil(bmpFactoryOptions.outHeight / (float) dh);
		int widthRatio = (int) Math
				.ceil(bmpFactoryOptions.outWidth / (float) dw);

		// Scaling happens only when the image is larger than the screen in both dimensions.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(imageFilePath,
				bmpFactoryOptions);

		// A null bitmap means the file is unreadable or not an image. The exception makes
		// onActivityResult close the screen.
		if (bmp == null) {
			throw new Exception("Zip Image Fail.");
		} else {
			ivImage.setImageBitmap(bmp);
			// The scaled bitmap overwrites the source file, so the upload sends this smaller JPEG.
			saveBitmapToFile(bmp, mMediaCapturePath);
		}
	}

    /**
     * Writes at JPEG quality 90. Errors are only printed, so callers cannot tell whether the file
     * was written.
     */
    private void saveBitmapToFile(Bitmap bitmap, String _file) {
		try {
			FileOutputStream fos = new FileOutputStream(_file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Copies the stream in 1 KB chunks until read returns -1, then closes both streams. The whole
     * content stays in memory.
     */
    private byte[] readInputStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			message.write(buffer, 0, len);
		}
		byte[] data = message.toByteArray();
		message.close();
		inStream.close();
		return data;

	}
	/* 上传文件至服务器 */
	public Boolean uploadFile(String picPath){
		Boolean ret = false;
	    try {
	        File uploadFile = new File(picPath);
	        String RequestURL = host + "/upload.php";
	        Map<String, String> params = new HashMap<String, String>();
	        // "ext" keeps the dot, so "abc.jpg" gives ".jpg". A path with no dot would throw here
	        // and count as a failure.
	        params.put("ext", picPath.substring(picPath.lastIndexOf(".")));
	        params.put("fileName", uploadFile.getName());
	        FormFile formfile=new FormFile(uploadFile.getName(), uploadFile, "image", "application/octet-stream");
	        // A false return is turned into an exception, so both kinds of failure reach the same
	        // toast.
	        ret = SocketHttpRequester.post(RequestURL, params, formfile);
	        if(!ret){
	        	throw new Exception ("Upload Image Fail.");
	        }
	    } catch (Exception e) {	    	
	        e.printStackTrace();
	        // 本方法在后台线程中调用，提示需在UI线程显示
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(getBaseContext(), "Upload Image Fail.", Toast.LENGTH_SHORT).show();
	            }
	        });
	        
	    }
	    // ret stays false for every failure path and becomes true only after a successful post.
	    return ret;
	}
}
