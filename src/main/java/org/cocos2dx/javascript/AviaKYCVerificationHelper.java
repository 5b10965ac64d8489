/*
 * Drives a photo capture, crop and save flow for identity-verification images requested from the
 * Cocos JavaScript side. Script calls arrive as JSON in Kyc_CustomAddUploadCall, which uses
 * reflection to call the public static method of the same name on the UI thread.
 * Kyc_ActivateCameraPhotos stores the request in static KYC_ fields and starts either the camera
 * or the gallery picker. The later steps rotate and crop the image through the system crop
 * activity, decode a downsampled copy, write it as a PNG under the requested save path and report
 * the outcome back to script through the bridge. All state is static, so getInstance must run
 * first to set the activity, and each new request overwrites the stored one.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AviaKYCVerificationHelper {

    /*全局静态变量*/
    @SuppressLint("StaticFieldLeak")
    private static AviaKYCVerificationHelper mInstace = null;
    /**
     * Set by getInstance and used by the static methods here to start activities, resolve storage
     * and reach the script bridge; it stays null until getInstance has run.
     */
    private static AppActivity appActivity;
    private static String TAG = "AviaKYCVerificationHelper";
    /*相册相关*/
    //原始路径
    public static String _LibraryDiskCachePath = "";
    /**
     * File form of the filesystem path resolved from the gallery result; _LibraryFile is the input
     * handed to the crop activity.
     */
    public static Uri _LibraryUri;//相册原图
    public static File _LibraryFile;//相册原图
    public static String _LibraryImage1 = "";//暂未使用
    //裁剪路径
    public static String _LibraryImage2 = "";//临时图片路径
    /**
     * Set by openCameraCrop when the pick type is Library; imagePickerController_LibraryCut
     * decodes the cropped image from this URI's path, so the crop must have been launched first.
     */
    public static Uri _LibraryCutUri;//相册剪切后图
    public static File _LibraryCutFile;//相册剪切后图
    /*相机相关*/
    //原始路径
    public static String _CameraDiskCachePath = "";
    /**
     * Points at a fresh file in the app's external pictures folder, created by selectPhoto_Camera;
     * the capture intent writes the photo there and _CameraFile later becomes the crop input.
     */
    public static Uri _CameraUri;//相机原图
    public static File _CameraFile;//相机原图
    /**
     * Absolute path of the capture target; imagePickerController_Camera rotates the file at this
     * path in place.
     */
    public static String _CameraImage1 = "";
    //裁剪路径
    public static String _CameraImage2 = "";//临时图片路径
    /**
     * Set by openCameraCrop for the Camera pick type and read by imagePickerController_CameraCut.
     */
    public static Uri _CameraCutUri;//相机剪切后图
    public static File _CameraCutFile;//相机剪切后图
    //UserID
    public static String KYC_Userid = "";
    /**
     * Only the exact values Camera and Library select a branch, both in Kyc_ActivateCameraPhotos
     * and in openCameraCrop.
     */
    private static String KYC_imgPickType = "";//图片选择方式 1.Camera拍摄  2.Library相册选择
    /**
     * Joined by plain concatenation with KYC_imgFileName and the generated name in
     * saveImageToFile, so any path separator must already be part of these strings.
     */
    private static String KYC_savePath = "";
    private static String KYC_imgFileName = "";
    private static String KYC_showType = "";//相机拍摄的部位 1.FrontView ,   2.BackView,   3.FaceView

    /**
     * Creates the singleton and records the activity only on the first call; later calls return
     * the same instance and keep the first activity, even if a different one is passed.
     */
    public static AviaKYCVerificationHelper getInstance(AppActivity activity){
        if(mInstace == null){
            mInstace = new AviaKYCVerificationHelper();
            appActivity = activity;
        }
        return mInstace;
    }

    /**
     * Wraps the payload as {"callback": str, "param": obj} and sends it to the bridge under the
     * fixed event name KYCUserSelectCamraCallBack, so script tells results apart by the callback
     * field.
     */
    public static void KYCUserSelectCamraCallBack(String str,JSONObject obj) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("callback", str);
        message.put("param", obj);
        AppLog.d(TAG," KYCUserSelectCamraCallBack ....... 111 "+str+ " "+ message.toString());
        appActivity.bridgeJS.customerCallBack("KYCUserSelectCamraCallBack",message);
    }

    /**
     * Cocos2d-js 调用入口
     * @param obj1
     * @throws JSONException
     */
    public static void Kyc_CustomAddUploadCall(String obj1) throws JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // Expects a JSON string such as {"fun":"Kyc_ActivateCameraPhotos","param":{...}}; without
        // a fun key nothing is dispatched. The target is found by reflection, so it must be public
        // and static here and take exactly one JSONObject when param is present, or no arguments
        // when it is not.
        JSONObject json = BridgeJS.convertToJSONObjectWithJSONString(obj1);
        if (json.has("fun")) {
            String funName = json.getString("fun");
            AppLog.d(TAG, "method: " + funName);
            if (json.has("param")) {
                final JSONObject param =  json.getJSONObject("param");
                AppLog.d(TAG, " invoke: " + funName  +" with param: " + param.toString());
                // The dispatched steps start activities and use the activity, so they are posted
                // to the UI thread; reflection failures there are only printed and never reach the
                // caller.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLog.d(TAG, " Kyc_CustomAddUploadCall invoke: 222 " + funName  +" with param: " + param.toString());
                            java.lang.reflect.Method method = AviaKYCVerificationHelper.class.getMethod(funName, JSONObject.class);
                            method.invoke(null,param);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                AppLog.d(TAG, "invoke:" + funName  );
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            java.lang.reflect.Method method = AviaKYCVerificationHelper.class.getMethod(funName);
                            method.invoke(null);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports a save result; the name passed on becomes the callback field that script receives.
     */
    public static void Kyc_SavePhotosCallBack(JSONObject obj) throws JSONException {
        AppLog.d(TAG," Kyc_SavePhotosCallBack ....... 111 "+obj.toString());
        KYCUserSelectCamraCallBack("Kyc_SavePhotosCallBack",obj);
    }

    public static void Kyc_ActivateCameraPhotosCallBack(JSONObject obj) throws JSONException {
        AppLog.d(TAG," Kyc_ActivateCameraPhotosCallBack ....... 111 "+obj.toString());
        KYCUserSelectCamraCallBack("Kyc_ActivateCameraPhotosCallBack",obj);
    }


    /**
     * Cocos2d-js 调用入口 选择头像相机或者相册
     * @param obj
     * @throws JSONException
     */
    public static void Kyc_ActivateCameraPhotos(JSONObject obj) throws JSONException {

        //查看用户权限是否允许，如果不允许 拉去权限
        boolean authority = (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        // The camera permission is checked for both pick types. When it is missing, the permission
        // is requested and the call returns before any parameter is read or stored, so script must
        // call again once it is granted.
        if (!authority) {

            String[] permissions = { Manifest.permission.CAMERA};
            PermissionsHelper.requestPermissions(permissions, false);
            return;
        }

        AppLog.d(TAG," Kyc_ActivateCameraPhotos : 111  ");

        // getString throws JSONException if any of the five keys is absent; since the fields are
        // assigned only after all reads, the previously stored request is then left unchanged.
        String imgPickType =  obj.getString("imgPickType");
        String _userID = obj.getString("userId");
        String savePath = obj.getString("savePath");
        String imgFileName = obj.getString("imgFileName");
        String showType = obj.getString("showType");

        AppLog.d(TAG," Kyc_ActivateCameraPhotos: 222  "+ imgPickType + " "+savePath+ " "+_userID+ " "+imgFileName + " "+  showType );

        // Stored statically because the later steps read the request from these fields, not from
        // arguments.
        KYC_imgPickType = imgPickType;
        KYC_Userid = _userID;
        KYC_savePath = savePath;
        KYC_imgFileName = imgFileName;
        KYC_showType = showType;

        // Any other imgPickType stores the fields but starts nothing. The numbers are request
        // codes for the activities started.
        if(imgPickType.equals("Camera")){
            selectPhoto_Camera(819);
        }else if(imgPickType.equals("Library")){
            appActivity.selectPhoto_Library(1092);
        }
    }

    /**
     * 相机随机生成
     * @param requestCode
     */
    public static void selectPhoto_Camera(int requestCode){

        // App-specific external storage, which needs no storage permission to write.
        _CameraDiskCachePath=   appActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        // The name embeds the user id and the current millisecond time; with user u1 the file
        // becomes camerau1_<millis>.png in that folder, because the camera prefix is joined
        // without a separator.
        String photoName = KYC_Userid + "_" + (new Date()).getTime() + ".png";
        _CameraImage1 = _CameraDiskCachePath + "/camera" + photoName;  //path image 1
        AppLog.d(TAG,"openCameraForUtil, image1 = " + _CameraImage1);
        _CameraFile = new File(_CameraImage1);
        _CameraUri = Uri.fromFile(_CameraFile);

        // Failures while preparing or starting the capture are printed and swallowed, so script
        // gets no callback in that case.
        try {
            Intent cameraIntent = prepareCameraIntent(appActivity, _CameraFile);
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(appActivity, cameraIntent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Camera & Library
    public static void imagePickerController_Camera() throws IOException {
        // Requires selectPhoto_Camera to have set _CameraImage1, _CameraDiskCachePath and
        // _CameraFile. The photo is first rotated upright in place, then cropped into temp.jpg in
        // the same folder, a name every capture reuses.
        _CameraImage2 = _CameraDiskCachePath +  "/temp.jpg";
        pictureManager(appActivity,_CameraImage1);
        openCameraCrop(appActivity , _CameraImage2,_CameraFile,273);
    }
    public static void imagePickerController_CameraCut() throws IOException {

        int reqWidth;
        // The decode bounds depend on the side being shot; FaceView, for example, asks for 373 by
        // 359. These bounds only choose the downsampling factor, not the exact output size.
        if(KYC_showType.equals("FrontView") || KYC_showType.equals("BackView")){
            reqWidth = 579;
        }else if (KYC_showType.equals("FaceView")){
            reqWidth = 373;
        }else
        {
            reqWidth = 580;
        }
        // _CameraCutUri comes from openCameraCrop, so this must run after the crop has finished;
        // the file at its path is decoded directly.
        Bitmap mBitmap= decodeSampledBitmapFromFile(_CameraCutUri.getPath(),reqWidth,359);
        uploadSave2LocalKYCImageData(mBitmap,null);
    }
    public static void imagePickerController_Library(Context mContext, Intent data) throws IOException {

        // data.getData() is the picked item's content URI; the DATA column maps it to a filesystem
        // path so that a File can be built as the crop input.
        Uri uri = data.getData();
        String[] proj = {MediaStore.Images.Media.DATA};
        //好像是andorid多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();

        _LibraryDiskCachePath = path;
        _LibraryFile = new File(path);
        _LibraryUri =  Uri.fromFile(_LibraryFile);

        AppLog.d("hello", "_LibraryFile -- "+ _LibraryUri.toString());
        AppLog.d("hello", "_LibraryUri -- "+ uri.toString());

        _LibraryImage2 = _LibraryDiskCachePath +  "temp.jpg";
        openCameraCrop(appActivity,_LibraryImage2,_LibraryFile,546);
    }

    public static void imagePickerController_LibraryCut() throws IOException {
        int reqWidth;
        if(KYC_showType.equals("FrontView") || KYC_showType.equals("BackView")){
            reqWidth = 579;
        }else if (KYC_showType.equals("FaceView")){
            reqWidth = 373;
        }else
        {
            reqWidth = 580;
        }
        // Uses the same sizing as the camera path; _LibraryCutUri must already have been set by
        // openCameraCrop.
        Bitmap mBitmap= decodeSampledBitmapFromFile(_LibraryCutUri.getPath(),reqWidth,359);
        uploadSave2LocalKYCImageData(mBitmap,null);
    }

    /**
     * Launches the system crop activity on targetFile and records path as the crop output for the
     * current pick type; the matching Cut method reads the result later.
     */
    public static void openCameraCrop(Activity activity, String path ,File targetFile, int requestCode){
        try {

            Uri dataType = null;
            Uri output = null;//自定义文件存储路径

            //设置dataType
            if (Build.VERSION.SDK_INT >= 24) {//7.0 兼容问题
                // From Android 7, file URIs can't be handed to other apps, so a content URI is
                // looked up instead; it can be null if the file is neither indexed in MediaStore
                // nor present on disk.
                dataType = getImageContentUri(activity,targetFile);
            } else {
                dataType = Uri.fromFile(targetFile);
            }

            //设置output
            if (KYC_imgPickType.equals("Camera")) {
                // The output target is kept in the camera or library cut fields that the Cut
                // methods read; with any other pick type, output stays null.
                _CameraCutFile = new File(path);
                _CameraCutUri = Uri.fromFile(_CameraCutFile);
                output = _CameraCutUri;
            } else if (KYC_imgPickType.equals("Library")) {
                _LibraryCutFile = new File(path);
                _LibraryCutUri = Uri.fromFile(_LibraryCutFile);
                output = _LibraryCutUri;
            }

            int cropWidth;
            if (KYC_showType.equals("FrontView") || KYC_showType.equals("BackView")) {
                cropWidth = 579;
            } else if (KYC_showType.equals("FaceView")) {
                cropWidth = 373;
            } else {
                cropWidth = 580;
            }

            //跳转 启动剪切图片系统应用
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");// 可裁剪
            intent.putExtra("scale", true);//支持缩放
            intent.putExtra("return-data", false);//不在Intent中返回bitmap数据
            intent.putExtra("circleCrop", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);//裁剪后输出文件
            intent.setDataAndType(dataType, "image/*");

            // Launched through the wrapper at the end of the class, which drops a null intent.
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity,intent, requestCode);
            AppLog.d(TAG, "openCameraCrop path: "+ KYC_imgPickType +" "+path + " output : " + output + " dataType :" + dataType);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the image at path upright: the rotation angle read from the file is applied to the
     * decoded bitmap, and the result is saved back to the same path. Both bitmaps are then
     * recycled to free their pixel memory, and the null checks skip bitmaps that were not
     * produced.
     */
    public static void pictureManager(Activity activity, String path){
        File f=new File(path);
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        int degree = AviaTool.readPictureDegree(f.getAbsolutePath());
        Bitmap sourceBit = BitmapFactory.decodeFile(f.getAbsolutePath(),factoryOptions);
        Bitmap cropBitmap = AviaTool.rotaingImageView(degree,sourceBit);
        AviaTool.saveBitmap2file(cropBitmap,path);
        if (sourceBit != null && !sourceBit.isRecycled()) {
            sourceBit.recycle();
        }
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
        }
    }


    /**
     * From Android 7 the target file is passed as a FileProvider content URI whose authority is
     * the package name plus .fileProvider, which has to match a declared provider; the write grant
     * lets the camera app fill that file.
     */
    private static Intent prepareCameraIntent(Context context, File file) throws IOException {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri binaryFileURI = null;
        if (Build.VERSION.SDK_INT >= 24) {
            binaryFileURI = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            binaryFileURI = Uri.fromFile(file);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, binaryFileURI);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return cameraIntent;
    }

    /**
     * Creates any missing parent folders and the file, then writes the bitmap as PNG to path and
     * replaces any existing content; I/O errors surface as IOException.
     */
    public static boolean saveImageToDocument(Bitmap bit, String path) throws IOException {
        File file = new File(path);
        //是否有该文件的目录
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        file.createNewFile();

        FileOutputStream out = new FileOutputStream(new File(path));
        bit.compress(Bitmap.CompressFormat.PNG, 30, out);
        out.flush();
        out.close();
        return  true;
    }
    /**
     * Builds the target path from the stored request: savePath /a/, imgFileName kyc_ and name
     * FaceView_u1_<millis>.png give /a/kyc_FaceView_u1_<millis>.png. It writes the file there and
     * sends script a saveImage object holding the status, names, paths and side shown.
     */
    public static void saveImageToFile(Bitmap bit, String fileName) throws IOException {

        String isSaveSucStr = "";
        String savePath = KYC_savePath + KYC_imgFileName + fileName;
        if(AviaKYCVerificationHelper.saveImageToDocument(bit,savePath)) {
            isSaveSucStr = "KYC-Save-Success";
            AppLog.d(TAG, " saveImageToDocument : 图片写入成功  ");
        }else{
            isSaveSucStr = "KYC-Save-Failed";
            AppLog.d(TAG, " saveImageToDocument : 图片写入失败  ");
        }
        AppLog.d(TAG, " saveImageToFile : 111 " + isSaveSucStr + "  "+savePath );


        // JSON errors are printed, and the callback still goes out with whatever fields were set
        // before the failure.
        JSONObject saveImageObj = new JSONObject();
        try {
            saveImageObj.put("isSaveSucStr", isSaveSucStr);
            saveImageObj.put("imageName", fileName);
            saveImageObj.put("imagePath", savePath);
            saveImageObj.put("imgFileName", KYC_imgFileName);
            saveImageObj.put("savePath", KYC_savePath);
            saveImageObj.put("showType", KYC_showType);
            AppLog.d(TAG, " saveImageToFile : 222  " + saveImageObj.toString());

        }catch (JSONException e){
            e.printStackTrace();
        }

        // Nested under saveImage, so script reads the result as param.saveImage.
        JSONObject tmp = new JSONObject();
        try {
            tmp.put("saveImage",saveImageObj);
            Kyc_SavePhotosCallBack(tmp);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    //常用方法
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        int height = options.outHeight;
        int width = options.outWidth;
        // 1 means no downsampling; it is kept when the image already fits within both bounds.
        int inSampleSize = 1;

        // Take a 4000x3000 image with bounds 579x359: heightRatio is round(8.36)=8, widthRatio is
        // round(6.91)=7, and since width is larger, 8 is used. A 600x100 image gives heightRatio
        // 0, which the decoder treats like 1. The decoder also rounds other values down to a power
        // of two.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 横图取高度比率，竖图取宽度比率
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 压缩图片，根据路经获取图片并压缩
     *
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth,
                                                     int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // inPurgeable is ignored from Android 5 on; decodeFile returns null when the file can't be
        // decoded.
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;
    }

    /**
     * 图片保存路径
     *
     * @param context
     * @return
     */
    public static String getFileDir(Context context) {
        // Chooses a photo folder by platform level and storage state, and ends the path with a
        // slash so a file name can be appended directly.
        String filepath = "";
        // Android 11 获取存储目录权限
        if (Build.VERSION.SDK_INT >= 30) {
            filepath = Environment.getExternalStoragePublicDirectory(" ") + "/data/photo/";
        } else if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 判断是否有SD卡
            filepath = Environment.getExternalStorageDirectory()
                    + "/Android/data/" + context.getPackageName()
                    + "/files/data/photo/";
        } else {
            // 如果不存在或者 创建失败 就放到 data/data/目录下
            filepath = context.getFilesDir().getAbsolutePath()
                    + "/data/photo/";
        }

        File file = new File(filepath);
        // The path is returned whether or not mkdirs succeeds, since mkdirs signals failure only
        // through its return value.
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return filepath;
    }



    /**
     * 根据输入的照相文件获取MediaStore.Images.Media中的uri
     *
     * @param cameraFile
     * @return
     */
    public static Uri getImageContentUri(Context context, File cameraFile) {
        String filePath = cameraFile.getAbsolutePath();
        Uri uri = null;
        // Finds the MediaStore row whose DATA column equals the absolute path and appends that
        // row's id to the external images base URI.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cameraFile.exists()) {
                // Apps may not write _data into MediaStore (Android 10+): a file not in it is
                // shared through the FileProvider, as UserAvatarHelper does.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile);
            } else {
                uri = null;
            }
        }
        // Null means the file was neither indexed nor present; openCameraCrop then passes a null
        // data URI to the crop intent.
        return uri;
    }

    //上传
    public static void uploadSave2LocalKYCImageData(Bitmap bit, File file) throws IOException {

        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_Userid "+KYC_Userid);
        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_imgPickType "+KYC_imgPickType);
        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_savePath "+KYC_savePath);
        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_imgFileName "+KYC_imgFileName);
        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_showType "+KYC_showType);

        String userID = KYC_Userid ;
        // The default name <user>_<millis>.png is kept only when showType is none of the three
        // sides; otherwise the side is prefixed, so user u1 with BackView gives
        // BackView_u1_<millis>.png.
        String s3KeyName = userID + "_" + (new Date()).getTime() + ".png";
        if(KYC_showType.equals("FrontView")){
            s3KeyName = "FrontView_" + userID + "_" + (new Date()).getTime() + ".png";
            AppLog.d(TAG, " uploadSave2LocalKYCImageData :  1111   KYC_showType:  "+ KYC_showType +  "   s3KeyName: " + s3KeyName);
        }
        else if (KYC_showType.equals("BackView")){
            s3KeyName = "BackView_" + userID + "_" + (new Date()).getTime() + ".png";
            AppLog.d(TAG, " uploadSave2LocalKYCImageData :  22222   KYC_showType:  "+ KYC_showType +  "   s3KeyName: " + s3KeyName);
        }
        else if (KYC_showType.equals("FaceView")){
            s3KeyName = "FaceView_" + userID + "_" + (new Date()).getTime() + ".png";
            AppLog.d(TAG, " uploadSave2LocalKYCImageData :  33333   KYC_showType:  "+ KYC_showType +  "   s3KeyName: " + s3KeyName);
        }

        AppLog.d(TAG, " uploadSave2LocalKYCImageData : 44444   KYC_showType:  "+ KYC_showType + "   s3KeyName: " + s3KeyName);
        // saveImageToFile does both the write and the script callback.
        saveImageToFile(bit,s3KeyName);

    }

    /**
     * The camera and crop launches in this class go through here.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity,Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped silently, so no activity starts and no result arrives.
        if (intent == null) {
            return;
        }
        // The intent is passed to BrandSafetyUtils.detectAdClick before the plain Activity launch.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
