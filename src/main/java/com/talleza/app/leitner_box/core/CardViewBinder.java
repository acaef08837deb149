package com.talleza.app.leitner_box.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import java.io.File;

public class CardViewBinder {

	/**
	 * A null name leaves the view untouched. An empty name hides it. A missing file or a decode
	 * error leaves the view as it was. Images are decoded at 400x400.
	 */
	public static void loadImage(ImageView imageView, String imageFilename) {
		if (imageFilename == null) {
			return;
		}

		if (imageFilename.isEmpty()) {
			imageView.setVisibility(View.GONE);
			return;
		}

		File file = new File(AppConstants.imagesPath, imageFilename);
		if (file.exists()) {
			try {
				Bitmap bmp;
				int width = 400;
				int height = 400;
				// Names starting with "X_" are read as bytes through FileUtils and
				// decoded from memory.
				if (imageFilename.startsWith("X_")) {
					String filename = AppConstants.imagesPath + imageFilename;
					byte[] bytes = FileUtils.readBytes(filename);
					bmp = BitmapUtils.decodeScaledBytes(bytes, width, height);
				} else {
					bmp = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), width, height);
				}
				imageView.setImageBitmap(bmp);
				imageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setHtmlText(TextView tvFront, String front) {
		String parsed = HtmlFormatter.htmlToText(front);
		tvFront.setText(parsed);
	}
}
