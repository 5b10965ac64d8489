/*
 * Keeps string key/value pairs in a JSON object that is mirrored to a hidden file under shared
 * external storage. The first time the file is created, a new RSA pair from KeyStoreUtil is stored
 * in it under privateKey and publicKey. Later loads read that pair back into KeyStoreUtil, so
 * encrypted values survive restarts. On Android 6.0 and later without the write-storage
 * permission, reads and writes go to Cocos2dxLocalStorage instead. In that case initFile only
 * requests the permission, leaving cur_data null, so getInstance keeps retrying initFile until the
 * file store loads.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStoreHelper {

    public  static String TAG = "LocalStoreHelper";
    /**
     * Created once by getInstance; the data itself sits in static fields, so every caller shares
     * one store.
     */
    private static LocalStoreHelper mInstace;

    /**
     * The first call builds the helper and runs initFile. Later calls rerun initFile only while
     * cur_data is null, for example after the permission was missing. Errors are printed and the
     * instance is still returned.
     */
    public static LocalStoreHelper getInstance()
    {
        try {
            if (mInstace == null) {
                mInstace = new LocalStoreHelper();
                mInstace.initFile();
            } else {
                if (cur_data == null) {
                    mInstace.initFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mInstace;
    }

    /**
     * Empty until initFile gets past the permission check or cleanAllData runs.
     */
    private static String filePath_ = "";
    /**
     * While this is null, getLocalValueByKey returns an empty string and setLocalData drops
     * writes.
     */
    private static JSONObject cur_data;

    /**
     * Rebuilds the same path as initFile and deletes only the file. cur_data stays in memory, so
     * the next setLocalData writes its entries out again.
     */
    public void cleanAllData() {
        // 文件存储数据清理
        filePath_ = Cocos2dxActivity.getContext().getExternalFilesDir("").getPath();
        // For a directory like /storage/emulated/0/Android/data/<package>/files this leaves
        // /storage/emulated/0/Android/, and the next line makes it
        // /storage/emulated/0/Android/system/data/.aviaData.
        filePath_ = filePath_.replace("data/" + Cocos2dxActivity.getContext().getPackageName() + "/files", "");
        filePath_ += "system/data/.aviaData";
        File filePathFile = new File(filePath_);
        if (filePathFile.exists()) {
            filePathFile.delete();
        }
    }

    public String getLocalValueByKey(String key){
        String res = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0及以上，通过权限来处理
            int writePermission = ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Without the permission, values come from the engine's local storage, which is
            // separate from the file; nothing here copies entries between the two.
            if(writePermission != PackageManager.PERMISSION_GRANTED) {
                String val = Cocos2dxLocalStorage.getItem(key);
                if( val != null){
                    res = val;
                }
                return res;
            }
        }

        // The permission is granted but the file store has not loaded yet.
        if(cur_data == null){
            return "";
        }

        if(cur_data.has(key)){
            try {
                res = cur_data.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Reads the whole file into cur_data, joining lines without separators; this works because
     * writeData stores the JSON on a single line. A missing file, a read error or text that is not
     * a JSON object each leave cur_data as an empty object instead of null.
     */
    public void initData() throws JSONException {
        try {
            //找到指定的目录
            FileInputStream inputStream = new FileInputStream(filePath_);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder strBuilder = new StringBuilder();
            //使缓冲
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            //while循环操作
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
            if(strBuilder.toString() == "")  {
                cur_data = new JSONObject("{}");
            }else{
                cur_data = new JSONObject(strBuilder.toString());
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            cur_data = new JSONObject("{}");
        }catch (IOException e){
            e.printStackTrace();
            cur_data = new JSONObject("{}");//若出现异常则对象为空的JSOn
        } catch (JSONException e) {
            e.printStackTrace();
            cur_data = new JSONObject("{}");
        }
    }

    /**
     * Decides between creating the file with a new key pair and loading the existing file with its
     * saved pair. IOException from creating the file reaches getInstance.
     */
    public void initFile() throws IOException, JSONException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0及以上，通过权限来处理
            int writePermission = ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(writePermission != PackageManager.PERMISSION_GRANTED) {
                // 无权限处理

                //文件存储未兼容处理
                System.out.println("没有权限----");
                // Returning here leaves filePath_ and cur_data unset, so the next getInstance call
                // tries again.
                String[] permissions = PermissionsHelper.getPermissionsWithStr("EXTERNAL_STORAGE");
                PermissionsHelper.requestPermissions(permissions,true);
                return;
            }
        }

        filePath_ = Cocos2dxActivity.getContext().getExternalFilesDir("").getPath();
        filePath_ = filePath_.replace("data/" + Cocos2dxActivity.getContext().getPackageName() + "/files", "");
        filePath_ += "system/data/.aviaData";
        File filePathFile = new File(filePath_);
        if( !filePathFile.exists()) {
            // Removing the file name leaves its directory, for example .../system/data/, which is
            // created along with any missing parents.
            File fileBack = new File(filePath_.replace(".aviaData",""));
            if( !fileBack.exists()){
                fileBack.mkdirs();
            }
            filePathFile.createNewFile();

            // A key pair is made only when the file is first created. Its strings are saved next
            // to the stored values so later launches reuse the same pair.
            KeyStoreUtil.generateKey();
            String privateKey =  KeyStoreUtil.getPrivateKeyString();
            String publicKey = KeyStoreUtil.getPublicKeyString();

            cur_data = new JSONObject("{}");
            cur_data.put("privateKey",privateKey);
            cur_data.put("publicKey",publicKey);
            writeData();
        }else{
            initData();
            // The key pair written with the file is read back, so encrypt/decrypt work after a restart.
            try {
                // If initData fell back to an empty object or the key entries are missing,
                // getString throws and the static keys keep what they held before.
                KeyStoreUtil.privateKey_ = KeyStoreUtil.getPrivateKey(cur_data.getString("privateKey"));
                KeyStoreUtil.publicKey_ = KeyStoreUtil.getPublicKey(cur_data.getString("publicKey"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocalData(String key,String value) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android6.0及以上，通过权限来处理
            int writePermission = ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(writePermission != PackageManager.PERMISSION_GRANTED) {
                // 无权限处理
                Cocos2dxLocalStorage.setItem(key,value);
                return;
            }
        }

        try {
            // Writes are dropped silently until the file store has loaded.
            if(cur_data == null){
                return;
            }
            cur_data.put(key,value);
            // Every put rewrites the entire file.
            writeData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with the full JSON as UTF-8. Closing the writer in finally is what
     * flushes the buffered text to disk.
     */
    public void writeData() {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter((new OutputStreamWriter(new FileOutputStream(filePath_, false), "UTF-8")));
            bw.write(cur_data.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bw != null)
                    bw.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
