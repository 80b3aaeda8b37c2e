/*
 * Starts the image picker, the camera or the system crop activity for a head image and turns their
 * results into a bitmap. Each launch goes through the fragment when one is given, otherwise
 * through the activity, and uses one of three request codes. The caller passes the matching
 * activity result to checkResult, which routes by code. A gallery pick either is decoded at once
 * or goes on to crop, a camera shot always goes on to crop through a fixed temp file, and the crop
 * result carries the bitmap that getResult then returns.
 */
package com.sydavia.teamoa.uitool;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PhotoCaptureHelper {

    /**
     * Distinct codes let checkResult tell picker, camera and crop results apart.
     */
    public static final int CODE_GALLERY_REQUEST = 0xa0;
    public static final int CODE_CAMERA_REQUEST = 0xa1;
    public static final int CODE_RESULT_REQUEST = 0xa2;

    /**
     * The camera writes to this name in the external storage root, and the camera result handler
     * reads back the same path, so both must use this constant.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

    /**
     * When true, a picked image is sent to crop instead of being decoded directly.
     */
    public boolean CropSelectedPhoto = true;
    
    /**
     * Passed to the crop activity as the output width and height; the aspect ratio is fixed at
     * 1:1.
     */
    public int output_X = 256;
    public int output_Y = 256;
    
    /**
     * Holds the last bitmap obtained; a cancelled or failed request leaves the previous one in
     * place.
     */
    Bitmap mResultBitmap = null;
    
    public PhotoCaptureHelper(Activity _Context){
    	
    }
    
    /* 从相册里选取图片 */
    public void choseHeadImageFromAlbum(Activity _Context,Fragment _fragment) {
          // Either argument may be null, but not both: the Intent needs a context and the launch
          // below needs a starter.
          Intent mTempIntent = null;
          
          if(_Context == null){
        	 mTempIntent = new Intent(_fragment.getActivity(), MultiImageSelectorActivity.class); 
          }else{
        	 mTempIntent = new Intent(_Context,MultiImageSelectorActivity.class);
          }

  	      // whether show camera
  	      mTempIntent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
  	      // max select image amount
  	      mTempIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
  	      // select mode: single
  	      mTempIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
    	  
          // Launching from the fragment delivers the result to the fragment's onActivityResult
          // instead of the activity's.
          if(_fragment==null)
              _Context.startActivityForResult(mTempIntent, CODE_GALLERY_REQUEST);
          else
        	  _fragment.startActivityForResult(mTempIntent, CODE_GALLERY_REQUEST);
    }
    
    /* 从相机里采集图片 */
    public void choseHeadImageFromCameraCapture(Activity mContext,Fragment _fragment) {
          Intent mIntentFromCapture = new Intent(
          MediaStore.ACTION_IMAGE_CAPTURE);
      // 判断存储卡是否可用，存储照片文件
      if (hasSdcard()) {
              // The output file is requested only when storage is mounted; checkResult checks the
              // same condition before it reads the file back.
              mIntentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
              .fromFile(new File(Environment.getExternalStorageDirectory(),
              IMAGE_FILE_NAME)));
          }
          
          if(_fragment==null)
              mContext.startActivityForResult(mIntentFromCapture,CODE_CAMERA_REQUEST);
          else
        	  _fragment.startActivityForResult(mIntentFromCapture,CODE_CAMERA_REQUEST);
    }

    /*
	 *
	 * 调用系统的裁剪功能
	 */
    public void cropRawPhoto(Intent intent,Activity mContext,Fragment _fragment) {

    	// Resolves the picked content Uri to a file path through the DATA column, then crops that
    	// file; the query is expected to return at least one row.
    	Uri mPhotoSrc_URI = intent.getData();
    	
		 String[] proj = {MediaStore.Images.Media.DATA};
	     Cursor cursor = mContext.getContentResolver().query(mPhotoSrc_URI, proj, null, null, null);
	     cursor.moveToFirst();

	     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	     String path = cursor.getString(column_index);
	     cursor.close();
	     
	     File _file = new File(path);
    	Uri _U_path =  Uri.fromFile(_file);
        cropRawPhoto(_U_path,mContext,_fragment);
    }

    public void cropRawPhoto(Uri uri,Activity mContext,Fragment _fragment) {
         // Sets return-data to true, so the cropped bitmap comes back in the "data" extra that
         // checkResult reads under CODE_RESULT_REQUEST.
         Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(uri, "image/*");
         // 设置裁剪
     intent.putExtra("crop", true);

     // aspectX aspectY 是宽高的比例
     intent.putExtra("aspectX", 1);
     intent.putExtra("aspectY", 1);

     // outputX outputY 是裁剪图片宽高
     intent.putExtra("outputX", output_X);
     intent.putExtra("outputY", output_Y);
     intent.putExtra("return-data", true);
     
     if(_fragment==null)
         mContext.startActivityForResult(intent, CODE_RESULT_REQUEST);
     else
   	     _fragment.startActivityForResult(intent, CODE_RESULT_REQUEST);
    }
        
    /*
     * 判断sdcard是否被挂载
     */
    public static boolean hasSdcard() {
         // Read-only or removed storage counts as not available; only the mounted state returns
         // true.
         if (Environment.getExternalStorageState().equals(
             Environment.MEDIA_MOUNTED)) {
             return true;
         } else {
             return false;
         }
    }

    public Bitmap getResult(){return mResultBitmap;}
    
    private boolean onGalleryRequestResult(int requestCode, int resultCode, Intent data,Activity mContext,Fragment _fragment){
    	boolean mResult = false;

    	// Cropping always returns false here, since the bitmap arrives later from the crop
    	// activity.
    	if (data != null) {
    		if(CropSelectedPhoto){
    		 //得到图片的全路径
            cropRawPhoto(data,mContext,_fragment);
    		}else{
    			 // 获取相册图片，并存为Bitmap图片
    		     ContentResolver resolver = mContext.getContentResolver();
    		     // 获得图片的uri
    		     Uri originalUri = data.getData();
    		     
    		     try {
    		    	  //得到bitmap图片
    		    	 mResultBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);

    		    	 mResult = (mResultBitmap!=null);
    		         
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    		     } catch (IOException e) {
    		         e.printStackTrace();
    		     }
    		}
         }	
    	
    	return mResult;
    }
    
    /**
     * Only the first path in EXTRA_RESULT is used. With cropping this returns false, because
     * the bitmap arrives later under CODE_RESULT_REQUEST.
     */
    private boolean onAlbumRequestResult(int requestCode, int resultCode, Intent data,Activity mContext,Fragment _fragment){
    	boolean mResult = false;

    	if (data != null&&data.getExtras()!=null) {
    		
    		 // Get the result list of select image paths
            List<String> mPhotoSrc_URI = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            if(mPhotoSrc_URI.size()!=0){
            	 //得到全路径
            	String uri = mPhotoSrc_URI.get(0);                				
				File _file = new File(uri);
    			if(CropSelectedPhoto){
    				Uri _URI = Uri.fromFile(_file);  
                	cropRawPhoto(_URI,mContext,_fragment);
    			}else{
                	
                	// Decodes the file only if it exists; a file that fails to decode gives null
                	// and so a false result.
                	if(_file.exists()){
                		mResultBitmap = BitmapFactory.decodeFile(uri);
                		mResult = (mResultBitmap!=null);
                	}
    			}
            }
            
         }	
    	
    	return mResult;
    }
    
   /**
    * Returns true only once a bitmap is ready. Gallery picks with cropping and camera shots return
    * false here and finish under CODE_RESULT_REQUEST. resultCode is checked for the camera only.
    */
   public boolean checkResult(int requestCode, int resultCode, Intent data,Activity mContext,Fragment _fragment){
	   
	   boolean success = false;
	 	
       // An unknown request code falls through and returns false.
       switch (requestCode) {
          case CODE_GALLERY_REQUEST:
        	  success = onAlbumRequestResult(requestCode,resultCode,data,mContext,_fragment);
              break;

            // 如果是调用相机拍照时
         case CODE_CAMERA_REQUEST:
              // A cancelled camera wrote no picture, so nothing is cropped.
              if (resultCode != Activity.RESULT_OK) {
                  break;
              }
              if (hasSdcard()) {
            	    //得到全路径
                    File tempFile = new File(
                    Environment.getExternalStorageDirectory(),
                    IMAGE_FILE_NAME);	
                   
                    cropRawPhoto(Uri.fromFile(tempFile),mContext,_fragment);
              } else {
                  Toast.makeText(mContext, "没有SDCard !", Toast.LENGTH_LONG)
                  .show();
              }
              break;

         // A cancelled crop gives null data or no extras, and both return false.
         case CODE_RESULT_REQUEST:
          if (data != null) {

            // 取得裁剪后的图片
            Bundle extras = data.getExtras();
            if (extras != null) {
                mResultBitmap = (Bitmap) extras.getParcelable("data");    
                success = (mResultBitmap != null);
            }
         }
        break;
       }
	   
	   return success;
   }
   
}
