/*
 * Turns raw pixel dump files into frames of an MP4 and hands the finished video to an uploader.
 * pxFileToBitMap reads and deletes one dump, builds a Bitmap from it, flips it top-to-bottom and
 * scales it to 360x640. The first frame after a reset creates the shared MP4Encoder, and later
 * frames are fed to it. bitMapToMP4 stops and drops that encoder, then uploads the file at
 * outPath. All work runs on one single-thread executor, so frames queued before bitMapToMP4 are
 * encoded before the stop, and the static encoder and path need no locking.
 */
package org.cocos2dx.javascript.Replay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.s3transferutility.UploadTool;

public class PngToMP4 {
    /**
     * Null between recordings; set by the first frame after bitMapToMP4 clears it, and read and
     * replaced only on the executor thread.
     */
    private static MP4Encoder mp4Encoder;
    /**
     * Set when an encoder is created and read by bitMapToMP4 as the upload source; stays "" if no
     * frame has ever started an encoder.
     */
    private static String outPath = "";
    /**
     * One worker thread runs the frame and finish tasks one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Together with the width, the target size given to zoomBitmap and the base of the encoder's
     * size argument.
     */
    private static int bitmapHeight = 640;// 要输出的MP4的高
    private static int bitmapWidth = 360;// 要输出的MP4的宽

    /**
     * Ends the current recording: stops and clears the encoder so the next frame opens a new file,
     * then uploads outPath under toS3FileName.
     */
    @RequiresApi
    public static void bitMapToMP4(String localPath, String toS3FileName) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mp4Encoder != null) {
                    mp4Encoder.stop();
                }
                mp4Encoder = null;

                final String finalS3Url = toS3FileName;
                try {
                    // The upload is skipped when either the local path or the target name is
                    // empty, but the encoder is still reset.
                    if (!"".equals(localPath) && !"".equals(finalS3Url)) {
                        UploadTool.upLoadFile(localPath, finalS3Url, outPath, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.gc();
                System.runFinalization();
            }
        });
    }

    // 遍历文件目录，并清空
    private static void deleteAllFiles(File root) {
        File[] files = root.listFiles();

        if (files != null) {
            for (File file : files) {

                if (file.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(file);
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (file.exists()) { // 判断是否存在
                        deleteAllFiles(file);
                        try {
                            file.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one frame: reads frameWidth x frameHeight raw pixels from filePath, deletes the file,
     * then starts or extends the current MP4.
     */
    @RequiresApi
    public static void pxFileToBitMap(String filePath, int frameWidth, int frameHeight, double scale) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                FileInputStream fis = null;

                try {
                    File sourceFile = new File(filePath);
                    // A missing dump is skipped without any log, and the encoder state is left
                    // unchanged.
                    if (!sourceFile.exists()) {
                        return;
                    }

                    // The length is cast to int, so the whole file must fit in one array of under
                    // 2 GiB.
                    int fileLength = (int) sourceFile.length();
                    byte[] pixelData = new byte[fileLength];
                    fis = new FileInputStream(sourceFile);

                    int totalRead = 0;
                    // read may return fewer bytes than requested, so it loops until the buffer is
                    // full; on early end of file the rest of the array stays zero.
                    while (totalRead < fileLength) {
                        int remainingBytes = fileLength - totalRead;
                        int bytesRead = fis.read(pixelData, totalRead, remainingBytes);
                        if (bytesRead == -1) {
                            break;
                        }
                        totalRead += bytesRead;
                    }
                    fis.close();

                    // Each dump is removed as soon as it is read, so a file is consumed at most
                    // once.
                    sourceFile.delete();

                    Bitmap originalBitmap;
                    // On API 29 and up, the bytes are copied as-is in the ARGB_8888 memory layout,
                    // so the file must hold at least frameWidth*frameHeight*4 bytes (720x1280
                    // needs 3,686,400), or copyPixelsFromBuffer throws.
                    if (Build.VERSION.SDK_INT >= 29) {
                        // 创建Bitmap并设置配置
                        originalBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);

                        // 创建ByteBuffer并包装数据
                        ByteBuffer buffer = ByteBuffer.wrap(pixelData);
                        // 注意：copyPixelsFromBuffer会从buffer的当前position开始读取
                        // 所以要确保buffer的position在读取前为0
                        ((Buffer) buffer).rewind();
                        ((Buffer) buffer).position(0);

                        originalBitmap.copyPixelsFromBuffer(buffer);
                        // 清理ByteBuffer引用
                        ((Buffer) buffer).clear();

                    } else {
                        // Below API 29, each 4-byte group is read as R,G,B and the fourth byte is
                        // ignored; Color.rgb sets full alpha, so bytes 10,20,30,x become
                        // 0xFF0A141E.
                        int pixelCount = fileLength / 4;
                        int[] rgbPixels = new int[pixelCount];
                        for (int i = 0; i < pixelCount; i++) {
                            int r = pixelData[i * 4] & 0xFF;
                            int g = pixelData[i * 4 + 1] & 0xFF;
                            int b = pixelData[i * 4 + 2] & 0xFF;

                            rgbPixels[i] = Color.rgb(r, g, b);
                        }
                        // This overload needs at least frameWidth*frameHeight ints; a short file
                        // makes it throw, and the frame is dropped in the catch.
                        originalBitmap = Bitmap.createBitmap(rgbPixels, frameWidth, frameHeight,
                                Bitmap.Config.ARGB_8888);
                    }

                    // The output is always bitmapWidth x bitmapHeight, whatever the source aspect
                    // ratio.
                    Bitmap mirroredBitmap = zoomBitmap(originalBitmap, bitmapWidth, bitmapHeight);
                    // Only the scaled copy is used from here on, so the source pixels are released
                    // at once.
                    if (originalBitmap != null) {
                        originalBitmap.recycle();
                    }

                    if (mp4Encoder == null) {
                        // Every "txt" in the path is replaced, for example /x/rec.txt becomes
                        // /x/rec.mp4.
                        outPath = filePath.replace("txt", "mp4");
                        // The last argument is height*width*scale truncated to int, for example
                        // 640*360*1.5 = 345600.
                        mp4Encoder = new MP4Encoder(null, 10,
                                new File(outPath), (int) (bitmapHeight * bitmapWidth * scale));
                        mp4Encoder.start(mirroredBitmap);
                    } else {
                        mp4Encoder.run(mirroredBitmap);
                    }

                } catch (Exception ex) {
                    // Any failure drops just this frame; the encoder and outPath keep their state
                    // for the next one.
                    Log.e("PngToMP4", "Error processing frame: " + ex.getMessage());
                    ex.printStackTrace();
                } finally {
                    // On success the stream was already closed above, and closing an
                    // already-closed FileInputStream has no effect.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private static void savePic(Bitmap b, String strFileName) {

        try {
            File file = new File(strFileName);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(new File(strFileName));

            b.compress(Bitmap.CompressFormat.PNG, 60, fos);

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a w x h copy of bitmap flipped vertically, or null for a null input; for example
     * 720x1280 to 360x640 scales by 0.5 on each axis.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        Bitmap newbmp = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The -1 y scale mirrors rows first, and createBitmap re-bases the flipped bounds so
            // the result is not offset.
            matrix.postScale(1, -1);
            float scaleWidht = ((float) w / width);
            float scaleHeight = ((float) h / height);
            matrix.postScale(scaleWidht, scaleHeight);
            // Filtering is on, so the downscale blends neighbouring pixels instead of sampling
            // single ones.
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return newbmp;
    }
}
