/*
 * Runs the avatar flow for a script bridge: a JSON call names a public static method here, which
 * is invoked by reflection on the UI thread. SelectPhoto_HeadIcon stores the user ID, source type,
 * target directory and file-name prefix in static fields, checks the camera or image-read
 * permission, then starts the camera or the activity's library picker. As results come back, the
 * imagePickerController methods rotate a captured photo, start a 1:1 system crop with a 900×900
 * output, decode the crop at a reduced sample size, write it as PNG and report its path to script
 * through UserAvatarCallBack. All state is static and carried between these steps, and getInstance
 * must run first because every step uses the activity it stores.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAvatarHelper {

    private static String TAG = "UserAvatarHelper";
    /**
     * These four values are written together by SelectPhoto_HeadIcon and read by later steps; they
     * keep the last request's values until the next request replaces them.
     */
    public static  String _userID_Avatar = ""; // 用户的ID
    private static String _Type_Avatar = ""; // 调用哪种方式，拍照，还是相图
    private static String _dirPath_Avatar = ""; // 保存图像的地址
    private static String _imageFileName_Avatar = ""; // 保存图像的文件名

    /**
     * Camera-flow state: selectPhoto_Camera sets the capture file and its path, openCameraCrop
     * sets the crop output, and imagePickerController_CameraCut reads _CameraCutUri back.
     */
    public static Uri _CameraUri;
    public static File _CameraFile;
    public static String _CameraImage1 = "";
    public static String _CameraImage2 = "";
    public static File _CameraCutFile;
    public static Uri _CameraCutUri;
    public static String _CameraDiskCachePath = "";


    /**
     * Library-flow state: imagePickerController_Library sets the source file, and openCameraCrop
     * sets the crop output that imagePickerController_LibraryCut decodes.
     */
    public static Uri _LibraryUri;
    public static File _LibraryFile;
    public static File _LibraryCutFile;
    public static Uri _LibraryCutUri;
    public static String _LibraryImage1 = "";
    public static String _LibraryImage2 = "";
    public static String _LibraryDiskCachePath = "";


    @SuppressLint("StaticFieldLeak")
    private static UserAvatarHelper mInstace;
    /**
     * Set only on the first getInstance call; later calls keep the first activity and ignore their
     * argument.
     */
    private static AppActivity appActivity ;

    /**
     * Must be called before any other method here, since they all reach the activity through the
     * static field this sets.
     */
    public static UserAvatarHelper getInstance(AppActivity avityIst){
        if(mInstace == null){
            mInstace = new UserAvatarHelper();
            appActivity = avityIst;
        }
        return mInstace;
    }

    /**
     * Wraps the result as {"callback": functionName, "param": result} and sends it to script under
     * the single event name "UserAvatarCallBack", so the script side routes on the inner callback
     * name.
     */
    public static void UserAvatarCallBack(String functionName,JSONObject result) throws JSONException {
        JSONObject parcms = new JSONObject();
        parcms.put("callback", functionName);
        parcms.put("param",result);
        AppLog.d(TAG," UserAvatarCallBack ....... 111 "+functionName+ " " + parcms.toString());
        appActivity.bridgeJS.customerCallBack("UserAvatarCallBack",parcms);
    }

    public static void SaveImage_HeadIconCallBack(JSONObject result) throws JSONException {
        AppLog.d(TAG," SaveImage_HeadIconCallBack ....... 111 "+ result.toString());
        UserAvatarCallBack("SaveImage_HeadIconCallBack",result);
    }


    /**
     * Entry point reached through UserCustomAvatarCall. getString throws JSONException if any of
     * the four keys is missing, and that happens before any static field changes. When a
     * permission is missing it only asks for it and returns; nothing here opens the camera or
     * picker once the permission is granted, so the call has to come in again. A type other than
     * "Camera" or "Library" stores the fields and does nothing else.
     */
    public static void SelectPhoto_HeadIcon(JSONObject jsbr) throws JSONException {
        AppLog.d(TAG," SelectPhoto_HeadIcon : 111  ");
        String type = jsbr.getString("type");
        String userId = jsbr.getString("userId");
        // 数据保存
        String dirPath = jsbr.getString("dirPath");
        String imageFileName  = jsbr.getString("imageFileName");
        AppLog.d(TAG," SelectPhoto_HeadIcon: 222  " + type + " "+ dirPath+" "+userId+" "+imageFileName);


        _Type_Avatar = type;
        _userID_Avatar = userId;
        _dirPath_Avatar = dirPath;
        _imageFileName_Avatar = imageFileName;

        if(type.equals("Camera")){

            boolean pms = ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            if (!pms) {
                PermissionsHelper.requestPermissions(new String[]{
                        Manifest.permission.CAMERA
                }, false);
                return;
            }
            selectPhoto_Camera(1911);

        }else if (type.equals("Library")){


            boolean pms = false;
            // From Android 13 on, reading other apps' images needs READ_MEDIA_IMAGES; older
            // versions use READ_EXTERNAL_STORAGE instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //Android 13版本
                pms = ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                if (!pms) {
                    PermissionsHelper.requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES
                    }, false);
                    return;
                }
            } else {
                pms = ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
                if (!pms) {
                    PermissionsHelper.requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, false);
                    return;
                }
            }

            appActivity.selectPhoto_Library(2184);

        }

    }

    public static void SelectPhoto_HeadIconCallBack(JSONObject result) throws JSONException {
        AppLog.d(TAG," SelectPhoto_HeadIconCallBack ....... 111 "+ result.toString());
        UserAvatarCallBack("SelectPhoto_HeadIconCallBack",result);
    }

    /**
     * Expects a JSON string such as {"fun":"SelectPhoto_HeadIcon","param":{...}}. With "param" it
     * looks up a public static method taking one JSONObject, otherwise a public static method with
     * no arguments. The call is posted to the UI thread, so this returns before the method runs,
     * and lookup or invocation failures are only printed inside the Runnable. Without "fun"
     * nothing happens.
     */
    public static void UserCustomAvatarCall(String paramStr) throws JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        JSONObject callInfo = BridgeJS.convertToJSONObjectWithJSONString(paramStr);
        if (callInfo.has("fun")) {
            final String methodName = callInfo.getString("fun");
            AppLog.d(TAG, "method: " + methodName);
            if (callInfo.has("param")) {
//              if function has parameter----- has parameter
                final JSONObject param = callInfo.getJSONObject("param");
                AppLog.d(TAG, " invoke: " + methodName + " with param: " + param.toString());
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppLog.d(TAG, " UserCustomAvatarCall invoke: 222 " + methodName + " with param: " + param.toString());
                            // getMethod finds only public methods, so a private helper named in
                            // "fun" raises NoSuchMethodException; invoke(null, ...) works because
                            // every target is static.
                            UserAvatarHelper.class.getMethod(methodName, JSONObject.class).invoke(null, param);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
//              if function doesn't have parameter-----only method
                AppLog.d(TAG, "invoke:" + methodName);
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserAvatarHelper.class.getMethod(methodName).invoke(null);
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
     * 调用打开相机
     * */
    public static void selectPhoto_Camera(int requestCode){
        //拍摄图像的保存目录
        _CameraDiskCachePath = appActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        // The name is the user ID, an underscore and the current time in milliseconds, e.g.
        // "u1_<millis>.png", so repeated captures do not overwrite each other.
        final String takePhotoImageName = _userID_Avatar + "_" +(new Date()).getTime() +".png";
        _CameraImage1 = _CameraDiskCachePath + "/" + takePhotoImageName;      //文件路径为拍摄相册
        AppLog.d(TAG, "openCameraForUtil, image1 = " + _CameraImage1);
        _CameraFile = new File(_CameraImage1);
        _CameraUri = Uri.fromFile(_CameraFile);

        try {
            Intent imageCaptureIntent =  prepareCameraIntent(appActivity, _CameraFile);
            // The request code goes to startActivityForResult, so the capture result comes back
            // tagged with it.
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(appActivity, imageCaptureIntent,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 直接调用系统的裁剪功能
     * */
    private static Intent createCropIntent(Uri imageUri,Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 900);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /***
     * 通过FileProvider获取文件的Uri
     * @param ctx _context
     * @param file 要转换的文件
     * @return 文件对应的content Uri
     * */
    public static Uri getUriFromFileProvider(Context ctx,File file) {
        Log.w(TAG,"imageFile" + file.getAbsolutePath());
        // FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
        // authority is declared or the file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(ctx,ctx.getPackageName() + ".fileProvider",file);
        return uri;
    }

    /**
     * 内存优化
     * 根据计算的inSimpleSize加载图片
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth,
                                                     int reqHeight) {
        // 首先解码与inJustDecodeBounds = true只检查的尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 使用上述设定，解码原值；
        BitmapFactory.decodeFile(path, options);
        //计算inSampleSize的值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 从边界值解码位图，inJustDecodeBounds = false）
        options.inJustDecodeBounds = false;
        // 将值设置为true，以帮助android从系统中回收位图
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 根据请求的宽高计算图片的采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 图像的原始高度和宽度；
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算最根据高度和宽度的比值inSampleSize的值；
            if (width>height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        return inSampleSize;
    }

    // 获取临时文件夹的路径，不存在时创建
    public static String getFileDir(Context ctx) {
        String assetsTempBaseDir = getAssetsTempBaseDir();
        File file = new File(assetsTempBaseDir);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return assetsTempBaseDir;
    }
    // 安卓新版本系统中保存图片的路径
    @NotNull
    public static String getAssetsTempBaseDir() {

        return appActivity.getFilesDir().getAbsolutePath() + "/temp/";
    }

    /**
     * 获取用于裁剪的图片Uri
     *
     * @param context 上下文
     * @param imgFile 当前的图片文件
     * @return 通过FileProvider得到的Uri，文件不存在时为null
     */
    public static Uri getImageContentUri(Context context, File imgFile) {
        String filePath = imgFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();

            uri = getUriFromFileProvider(context,imgFile);


        } else if (imgFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            try {
                if (_Type_Avatar.equals("Camera")){
                    uri = getUriFromFileProvider(context,_CameraFile);
                }else if (_Type_Avatar.equals("Library")){
                    uri = getUriFromFileProvider(context,_LibraryFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     *  完成操作，保存图片到本地
     * **/
    public static void uploadAvaterImageData(Bitmap bitmap, File attFile) throws IOException {
        AppLog.d(TAG, " uploadAvaterImageData : 111 _userID_Avatar " + _userID_Avatar);
        AppLog.d(TAG, " uploadAvaterImageData : 111 _Type_Avatar " + _Type_Avatar);
        AppLog.d(TAG, " uploadAvaterImageData : 111 _dirPath_Avatar " + _dirPath_Avatar);
        AppLog.d(TAG, " uploadAvaterImageData : 111 _imageFileName_Avatar " + _imageFileName_Avatar);
        final String takePhotoImageName = _userID_Avatar + "_" +(new Date()).getTime() +".png";
        saveImageToFile(bitmap,takePhotoImageName);

    }

    //保存图片到本地方法
    public static boolean saveImageToDocument(Bitmap bmp,String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(new File(path));
        bmp.compress(Bitmap.CompressFormat.PNG, 30, out);
        out.flush();
        out.close();

        return true;

    }

    /**
     * 保存Bitmap到路径
     * 写入到 _dirPath_Avatar + _imageFileName_Avatar + imageName
     */
    public static void saveImageToFile(Bitmap bitmap, String imageName) throws IOException {
        String isSaveSucStr;
        String tagertPathStr = _dirPath_Avatar +_imageFileName_Avatar+ imageName;
        boolean isSave = saveImageToDocument(bitmap, tagertPathStr);
        if (isSave){
            AppLog.d(TAG, " saveImageToDocument : 图片写入成功  " );
            isSaveSucStr = "Save Success";
        }else{
            AppLog.d(TAG, " saveImageToDocument : 图片写入失败  " );
            isSaveSucStr = "Save Failed";
        }
        AppLog.d(TAG, " saveImageToFile : 111 "+isSaveSucStr+"  "+tagertPathStr);

        JSONObject saveImageInfo = new JSONObject();
        try {
            saveImageInfo.put("isSaveSucStr",isSaveSucStr);
            saveImageInfo.put("imageName",imageName);
            saveImageInfo.put("imagePath",tagertPathStr);
            saveImageInfo.put("imageFileName",_imageFileName_Avatar);
            saveImageInfo.put("dirPath",_dirPath_Avatar);
            AppLog.d(TAG, " saveImageToFile : 222  "+saveImageInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject callbackObj = new JSONObject();
        try {
            callbackObj.put("saveImage",saveImageInfo);
            SaveImage_HeadIconCallBack(callbackObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static Intent prepareCameraIntent(Context context, File file) throws IOException {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider", file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Reads the rotation recorded for the file, rotates the decoded bitmap by that amount and
     * writes it back over the same path before recycling both bitmaps. An undecodable file is left
     * unchanged. The activity argument is not used.
     */
    public static void pictureManager(Activity activity, String realPath)
    {
        File pictureFile = new File(realPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        int degree = AviaTool.readPictureDegree(pictureFile.getAbsolutePath());
        Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
        if (bitmap != null) {
            Bitmap newbitmap = AviaTool.rotaingImageView(degree, bitmap);
            AviaTool.saveBitmap2file(newbitmap, realPath);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (newbitmap != null && !newbitmap.isRecycled()) {
                newbitmap.recycle();
            }
        }
    }

    /***
     * 向所有能处理裁剪的应用授予URI读写权限
     * */
    private static void grantUriPermissions(Intent intent, Uri imageUri) {
        List<ResolveInfo> resInfoList =
                appActivity.getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            appActivity.grantUriPermission(
                    packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * 打开一个系统的裁剪页面
     * */
    public static void openCameraCrop(Activity activity,String cropImage,File inputFile,int requestCode){

        try {
            //输入文件
            Uri dataType;

            if (Build.VERSION.SDK_INT >= 24){
                dataType = getImageContentUri(activity,inputFile);
            }else {
                dataType = Uri.fromFile(inputFile);
            }

            //创建输出文件的Uri
            File cropFile;
            Uri cropUri = null;
            if (_Type_Avatar.equals("Camera")){
                cropFile = new File(cropImage);
                _CameraCutFile = cropFile;
                _CameraCutUri = Uri.fromFile(_CameraCutFile);
                cropUri = getUriFromFileProvider(activity,_CameraCutFile);
            }else if (_Type_Avatar.equals("Library")){
                String libraryCropImage = getFileDir(appActivity) + "/temp.JPEG";

                cropFile = new File(libraryCropImage);
                _LibraryCutFile = cropFile;
                _LibraryCutUri = Uri.fromFile(_LibraryCutFile);
                cropUri = getUriFromFileProvider(activity,_LibraryCutFile);

            }

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);//x方向上的比例
            intent.putExtra("aspectY", 1);//y方向上的比例
            intent.putExtra("outputX", 900);//输出图片的最终像素值
            intent.putExtra("outputY", 900);//输出图片的最终像素值
            intent.putExtra("scale", true);//支持缩放
            intent.putExtra("return-data", false);//裁剪后的结果以数据形式返回 ，设置为true则直接把回调的data中取出Bitmap即可
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出图片格式
            intent.putExtra("noFaceDetection", true);// 关闭人脸识别
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.setDataAndType(dataType,"image/*");

            // This is the Intent that is started, built by createCropIntent with the same input
            // and output URIs.
            Intent wechatCompatIntent = createCropIntent(dataType, cropUri);
            // If no app can handle the crop action, only a warning is logged and no result ever
            // arrives, so the flow stops here.
            if (wechatCompatIntent.resolveActivity(appActivity.getPackageManager()) != null) {
                grantUriPermissions(wechatCompatIntent, cropUri); // 确保裁剪应用能访问输出URI
                safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, wechatCompatIntent,requestCode);
            } else {
                // 没有裁剪应用
                Log.w(TAG, "没有可用的裁剪应用: ");
            }

            AppLog.d(TAG, "openCameraCrop path: "+ _Type_Avatar +" "+ cropImage +" output : "+cropUri + " dataType :"+dataType);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**完成拍摄，根据需要开始裁剪图片*/
    public static void imagePickerController_Camera() throws IOException {

        /**
         * 开始裁剪
         * **/
        _CameraImage2 = _CameraDiskCachePath + "/temp.JPEG";

        pictureManager(appActivity,_CameraImage1);
        openCameraCrop(appActivity,_CameraImage2,_CameraFile,1365);

    }

    /**从相机裁剪返回，完成拍照，完整的保存图片*/

    public static void imagePickerController_CameraCut(Intent data) throws IOException {
        String tmpimage = _CameraCutUri.getPath();
        Bitmap bitmap = decodeSampledBitmapFromFile( tmpimage,300,300);

        uploadAvaterImageData(bitmap,null);
    }

    /**完成手机相册的选择*/
    public static void imagePickerController_Library(Context ctx,Intent data) throws IOException {

        if(null == data){
            return ;
        }
        Uri dataType = data.getData();

        String[] filePathColums = {MediaStore.Images.Media.DATA};
        Cursor c = ctx.getContentResolver().query(dataType, filePathColums,
                null, null, null);
        if (c != null) {
            try {
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColums[0]);
                String imagePath = c.getString(columnIndex);
                // Closed before the possible early return so the cursor is released on both paths.
                c.close();
                c = null;
                if (null == imagePath) {
                    return;
                }

                _LibraryDiskCachePath = imagePath;
                _LibraryFile = new File(_LibraryDiskCachePath);
                _LibraryUri = Uri.fromFile(_LibraryFile);

                AppLog.d("hello", "_LibraryFile -- " + _LibraryUri.toString());
                AppLog.d("hello", "_LibraryUri -- " + dataType.toString());


                /**
                 *  直接裁剪
                 * **/
                _LibraryImage2 = _LibraryDiskCachePath;

                openCameraCrop(appActivity,_LibraryImage2,_LibraryFile,1638);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }


    }

    /**完成手机相册裁剪*/
    public static void imagePickerController_LibraryCut() throws IOException {
        // The null check covers the case where openCameraCrop never set a library output; then
        // nothing is saved and no callback is sent.
        if (_LibraryCutUri != null) {
            String tmpimage = _LibraryCutUri.getPath();
            Bitmap bitmap = decodeSampledBitmapFromFile(tmpimage,300, 300);
            uploadAvaterImageData(bitmap,null);
        }
    }

    /**
     * Logs the call, returns without starting anything when the Intent is null, passes the Intent
     * to BrandSafetyUtils.detectAdClick, then starts it for a result with the given request code.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;


        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");

        activity.startActivityForResult(intent, requestCode);
    }
}
