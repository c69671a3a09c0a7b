/*
 * Shows an image file whose path arrives in the intent extra keyed "1", with share and close
 * buttons. onCreate reads the path, decodes and displays the file, and then wires the buttons.
 * Share hands the path to ShareUtil as an image MIME type unless ClickUtil reports a fast click.
 * Close and back both set result code 1001 and finish the activity.
 */
package com.bravano.vvportal.ar;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cn.fangyuan.app.R;

import click.ClickUtil;

import share.ShareUtil;

public class ARSnapShotActivity extends AppCompatActivity {
    
    private String imagePath;
    private ImageView        shareButton;
    private ImageView        closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot);
        // initParams must run before initViews, because initViews decodes the file at imagePath.
        initParams();
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(view -> handleShareClick(view));
        closeButton.setOnClickListener(view -> handleCloseClick(view));
    }

    private void initViews() {
        ImageView imageView = findViewById(R.id.snapshot_image);
        shareButton = findViewById(R.id.snapshot_share);
        closeButton = findViewById(R.id.snapshot_close);
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and the image
        // view then shows nothing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(this.imagePath));
    }

    private void handleShareClick(View view) {
        onShareClick();
    }

    private void handleCloseClick(View view) {
        onCloseClick();
    }

    private void onCloseClick() {
        // The caller receives 1001 whether the user leaves by the close button or by back.
        setResult(1001);
        finish();
    }

    private void onShareClick() {
        if (!ClickUtil.isFastClick()) {
            // The file path itself is passed to ShareUtil, not the decoded bitmap.
            ShareUtil.shareFile(this.imagePath, "image/*");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onCloseClick so that it yields the same result code as the close
        // button.
        onCloseClick();
    }

    private void initParams() {
        this.imagePath = getIntent().getStringExtra("1");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
