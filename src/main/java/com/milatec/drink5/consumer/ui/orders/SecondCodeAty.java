/*
 * Turns the order id passed in the intent, joined by a comma to the user's "m_id", into a QR code
 * bitmap and shows it. initialized builds that payload and createImage encodes it; createImage
 * returns null when no payload was set. The save button writes the bitmap as a PNG to external
 * storage, adds it to the media store, sends a media scan broadcast and closes the screen.
 */
package com.milatec.drink5.consumer.ui.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.zero.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SecondCodeAty extends BaseAty {
    @ViewInject(R.id.secondcode_image)
    private ImageView secondcode_image;
    private String text;
    private Bitmap image;
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("二维码");
        image = createImage();
        secondcode_image.setImageBitmap(image);
    }

    @Event(R.id.secondcode_btn)
    private void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.secondcode_btn:
                // The bitmap is written to a file, inserted into the gallery, announced by the
                // scan broadcast, and then the screen finishes.
                saveImage(image);
                MediaStore.Images.Media.insertImage(getContentResolver(), image, "title", "description");
                this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File("/sdcard/Boohee/image.png"))));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_secondcode;
    }

    @Override
    protected void initialized() {
        if (getIntent().getExtras() != null) {
            order_id = getIntent().getStringExtra("order_id");
            // e.g. order_id "123" and m_id "45" give the payload "123,45"; without extras order_id
            // stays null.
            order_id = order_id + "," + application.getUserInfo().get("m_id");
        }
    }

    @Override
    protected void requestData() {

    }

    private Bitmap createImage() {
        Bitmap bitmap = null;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            text = order_id;
            if (text == null || "".equals(text) || text.length() < 1) {
                return null;
            }
            // 把输入的文本转为二维码
            int w = AutoUtils.getPercentWidthSize(500);
            // Width and height are each scaled from 500 design units to the screen by AutoUtils,
            // so the bitmap need not be square.
            int h = AutoUtils.getPercentHeightSize(500);
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, w, h);
            System.out.println("w:" + matrix.getWidth() + "h:" + matrix.getHeight());
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // This encode carries a UTF-8 character-set hint, and its matrix is the one drawn
            // below.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            // Pixels are row-major: module (x, y) goes to index y*w+x, e.g. with w 500, (3, 2)
            // lands at 1003, black when set and white otherwise.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // This line is reached only after a WriterException, with bitmap still null.
        return bitmap;
    }

    /**
     * Writes bmp as a PNG into a fixed folder and file name, so each save overwrites the last one;
     * it returns the folder, and write errors are only printed.
     */
    public static File saveImage(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            // mkdir creates only the last folder level, under the external storage root.
            appDir.mkdir();
        }
        String fileName = "image.png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return appDir;
    }
}
