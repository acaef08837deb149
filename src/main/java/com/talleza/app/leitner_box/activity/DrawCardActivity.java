/*
 * Drawing screen where the user sketches on an InkView, saves the result as a PNG and returns
 * RESULT_OK to its caller. onCreate reads the REQ_CODE and ACT_INTENT extras, restores the saved
 * brush size and wires five toolbar icons: done, brush size, color, brush/eraser toggle and clear.
 * OpenColorPickerListener and ColorSelectedListener share this activity's inkView, brushColor and
 * eraseModeEnabled fields, writing a picked color back here. Brush size stays in 1–20 through the
 * dialog, is saved under BRUSH_SIZE, and is turned into a narrower minimum stroke width by
 * toMinStrokeWidth. The toggle icon is also what the color picker tints, because it is passed to
 * OpenColorPickerListener in place of the color icon.
 */
package com.talleza.app.leitner_box.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talleza.app.leitner_box.G;
import com.talleza.app.leitner_box.R;
import com.talleza.app.leitner_box.core.AppConstants;
import com.talleza.app.leitner_box.core.StringUtils;
import com.talleza.app.leitner_box.core.Toaster;
import com.talleza.app.leitner_box.dialog.DialogHelper;
import com.simplify.ink.InkView;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawCardActivity extends AppCompatActivity {

    InkView inkView;
    private Bitmap drawnBitmap;
    /**
     * From REQ_CODE; the done handler uses it only to choose the output filename.
     */
    private int requestCode;
    /**
     * From ACT_INTENT, default 1; chooses the class set on the result Intent.
     */
    private int intent;

    private int brushSize;
    /**
     * Despite the name, true means brush mode is active; each toggle click flips it, and
     * ColorSelectedListener reads it to decide whether to apply a new color now.
     */
    boolean eraseModeEnabled = true;
    /**
     * Kept while erasing, so switching back to brush mode restores the last picked color.
     */
    int brushColor = Color.BLACK;
    /**
     * Cancel listener of the brush-size dialog, which sets no buttons. The seek bar only updates
     * brushSize, and cancelling is what applies it to the canvas and saves it for the next
     * onCreate.
     */
    private void applyBrushSize(DialogInterface dialogInterface) {
        inkView.setMaxStrokeWidth(brushSize);
        inkView.setMinStrokeWidth(toMinStrokeWidth(brushSize));
        SharedPreferences.Editor prefs = G.prefs.edit();
        prefs.putInt("BRUSH_SIZE",brushSize);
        prefs.apply();
    }
    /**
     * Handler for the "yes" button of the clear-page dialog; the parameters are unused.
     */
    private void clearInk(DialogInterface dialogInterface,int which){
        inkView.clear();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    public void showBrushSizeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RecordAudioDialogTheme);
        final  AlertDialog alert = builder.create();
        final TextView textView;

        View view = LayoutInflater.from(this).inflate(R.layout.layout_brush_size,null);
        alert.setView(view);
        alert.setTitle(getResources().getString(R.string.brush_size));
        textView = view.findViewById(R.id.txt_brush_size);
        SeekBar seekBar = view.findViewById(R.id.seekBar_brush_size);
        // Progress is zero-based: max 19 covers sizes 1–20, so a saved size of 6 shows as progress
        // 5.
        textView.setText(StringUtils.localizeDigits(brushSize+""));
        seekBar.setMax(19);
        seekBar.setProgress(brushSize-1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the field and label change; e.g. progress 9 gives size 10.
                brushSize = progress+1;
                textView.setText(StringUtils.localizeDigits(brushSize+""));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Cancelling (for example with back) is the step that commits the dragged size.
        alert.setOnCancelListener(this::applyBrushSize);
        alert.show();

    }
    public void showClearPageDialog(){
        DialogHelper.DialogBuilder alertDialogBuilder = new DialogHelper.DialogBuilder(this);
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.clear_page_alert))
                .addButton(R.string.yes, this::clearInk)
                .addButton(R.string.no, (dialog, id) -> dialog.cancel());

        alertDialogBuilder.show();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_card);
        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle would make these reads fail, so callers must always pass one.
        requestCode = extras.getInt("REQ_CODE");
        intent = extras.getInt("ACT_INTENT",1);

        inkView = findViewById(R.id.ink);
        // Default 6 when nothing is saved, giving max width 6 and min width 4.
        brushSize = G.prefs.getInt("BRUSH_SIZE",6);
        inkView.setMaxStrokeWidth(brushSize);
        inkView.setMinStrokeWidth(toMinStrokeWidth(brushSize));
        ImageView doneImageView = findViewById(R.id.img_done);
        ImageView colorImageView = findViewById(R.id.img_color);
        ImageView eraseImageView = findViewById(R.id.img_erase_brush);
        ImageView brushSizeImageView = findViewById(R.id.img_brush_size);
        ImageView clearImageView = findViewById(R.id.img_clear);
        doneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flattens the strokes onto a solid background color so the PNG has no transparent
                // areas.
                drawnBitmap = inkView.getBitmap(Color.parseColor("#FAFAFA"));
                FileOutputStream out = null;
                String filename;
                // Code 33 writes temp_front.PNG, 44 writes temp_back.PNG, and any other code
                // writes a file named temp, all in AppConstants.imagesPath.
                if(requestCode == 33)
                    filename="temp_front.PNG";
                else if(requestCode == 44)
                    filename="temp_back.PNG";
                else
                    filename="temp";
                try {
                    File file = new File(AppConstants.imagesPath, filename);
                    // createNewFile returns false if the file already exists; the stream opened
                    // next truncates it, so the newest drawing replaces the old one.
                    file.createNewFile();
                    out = new FileOutputStream(file);

                    // The quality value is ignored for PNG, which is lossless.
                    drawnBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The drawing stays on screen; the caller gets no image that is missing.
                    Toaster.showShortToast(DrawCardActivity.this, R.string.file_saving_error);
                    return;
                } finally {
                    // Also runs on the early return in the catch block, so the stream is closed on
                    // both paths.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Only passed to setResult, so no activity is started. It carries no extras, so
                // the image can be found only through the filename chosen above.
                Intent NewActivity;
                if(intent == 1)
                {
                    NewActivity = new Intent(DrawCardActivity.this, AddCardActivity.class);
                }
                else if(intent == 2)
                {
                    NewActivity = new Intent(DrawCardActivity.this, EditCardActivity.class);
                }
                else {
                    NewActivity = new Intent(DrawCardActivity.this, AddCardActivity.class);
                }
                setResult(RESULT_OK, NewActivity);
                finish();
            }
        });//end done image view

        //region brush size image view.
        brushSizeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrushSizeDialog();
            }
        });
        //endregion

        //region color picker image view.
        colorImageView.setOnClickListener(new OpenColorPickerListener(this,eraseImageView));
        //endregion

        //region erase image view.
        eraseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches from brush to erase mode: it draws with a fixed background-like color
                // at widths 10–12, leaving brushSize and brushColor untouched.
                if(eraseModeEnabled){
                    //region erase mode
                    inkView.setColor(Color.parseColor("#FDFDFD"));
                    inkView.setMinStrokeWidth(10);
                    inkView.setMaxStrokeWidth(12);
                    eraseImageView.setImageResource(R.drawable.ic_eraser_black_36dp);
                    eraseImageView.setColorFilter(Color.BLACK);
                    // Disabling the color and size icons keeps the picker and size dialog from
                    // changing the eraser; the grey filter shows them as inactive.
                    colorImageView.setEnabled(false);
                    brushSizeImageView.setEnabled(false);
                    colorImageView.setColorFilter(Color.parseColor("#B0B0B0"));
                    brushSizeImageView.setColorFilter(Color.parseColor("#B0B0B0"));
                    eraseModeEnabled = false;
                    //endregion
                }
                else {
                    //region brush mode
                    inkView.setColor(brushColor);
                    // Returning to brush mode restores the user's brushSize.
                    inkView.setMinStrokeWidth(toMinStrokeWidth(brushSize));
                    inkView.setMaxStrokeWidth(brushSize);
                    eraseImageView.setImageResource(R.drawable.ic_brush_black_36dp);
                    // Uses the same icon that ColorSelectedListener tints, so it shows the current
                    // brush color.
                    eraseImageView.setColorFilter(brushColor);
                    colorImageView.setEnabled(true);
                    brushSizeImageView.setEnabled(true);
                    // A null filter brings back the icons' own colors.
                    colorImageView.setColorFilter(null);
                    brushSizeImageView.setColorFilter(null);
                    eraseModeEnabled = true;
                    //endregion
                }
            }
        });
        //endregion

        //region clear image view
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearPageDialog();
            }
        });
        //endregion


    }
    /**
     * The gap between max and min width grows with size: 1–2 gives gap 0, 3–4 gives 1, up to 19–20
     * giving 8. For example 10 maps to 6, 13 maps to 7 and 20 maps to 12.
     */
    private int toMinStrokeWidth(int brushSize){
        if(brushSize<=2)
            return brushSize;
        else if(brushSize<=4)
            return brushSize-1;
        else if(brushSize<=6)
            return brushSize-2;
        else if(brushSize<=8)
            return brushSize-3;
        else if(brushSize<=10)
            return brushSize-4;
        else if(brushSize<=12)
            return brushSize-5;
        else if(brushSize<=15)
            return brushSize-6;
        else if(brushSize<=18)
            return brushSize-7;
        else
            return brushSize-8;
    }
}
