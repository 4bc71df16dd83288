/*
 * Shows the device's image thumbnails in a three-column grid that grows one page at a time as the
 * user scrolls, with a camera icon as the first cell. onCreate builds the views, fills thumbIds
 * and image_filenames from the thumbnail query, and then lays out the first page; onBottom appends
 * each later page. Each cell is an ImageView tagged with its list index and is filled by an
 * ImageDownAsyncTask. That task gets the index and this activity as its CallBitmapListener, and
 * getBitmap maps the index back to a bitmap. Tapping a cell opens FileUploadActivity with the
 * original picture path, or with no path for the camera cell.
 */
package com.bridanor.app.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridanor.common.base.BaseActivity;
import com.bridanor.common.download.ImageDownAsyncTask;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.BitmapUtils;
import com.bridanor.common.view.LazyScrollView;
import com.bridanor.ykg.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends BaseActivity implements LazyScrollView.OnScrollListener,ImageDownAsyncTask.CallBitmapListener 
{
    private static final String TAG = CameraActivity.class.getSimpleName();
    //设置滚动控件
    private LazyScrollView lazyScrollView;
    //设置进度条显示
    private LinearLayout progressbar;
    // 每页的图片数量
    private int current_page = 0;
    /**
     * Page size: each addImage call adds at most this many cells.
     */
    private int count = 15;
    /**
     * Pixel width of one column, a third of the screen width less 4; it is passed to every
     * ImageDownAsyncTask.
     */
    private int Image_width;
    private int x = 0;
    /**
     * Column, from 0 to 2, for the next cell. It is kept across pages so the round-robin continues
     * where the last page stopped.
     */
    private int nextColumn = 0;
    // 缩略图id，第0位保留给拍照图标
    private int[] thumbIds;
    // 外部SD本卡图片列表
    private List<String> image_filenames;
    private AssetManager assetManager;
    private LinearLayout layout01,layout02,layout03;
    /**
     * Holds only the most recently started task, because each addBitMapToImage call replaces it.
     */
    private ImageDownAsyncTask asyncTask;
    private TextView loadtext;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setTitle(getTitle() + "-sampleuser...");
        InitView();
        assetManager = getAssets();
        // Example: on a 724-pixel-wide display each column is (724 - 4) / 3 = 240 pixels.
        Image_width = (getWindowManager().getDefaultDisplay().getWidth() - 4) / 3;
        // The list must exist before showThumbnails appends to it, and showThumbnails must run
        // before addImage reads the list's size.
        image_filenames = new ArrayList<String>();
        // 获取SD卡的图片列表
        showThumbnails();
        // 绘制图片
        addImage(current_page, count);
    }

    /**
     * lazyScrollView初始化
     */
    public void InitView() 
    {
        setContentView(R.layout.camera_activity);
        lazyScrollView = (LazyScrollView) findViewById(R.id.lazyscrollview);
        progressbar = (LinearLayout) findViewById(R.id.progressbar);
        loadtext = (TextView)findViewById(R.id.loadtext);
        lazyScrollView.getView();
        lazyScrollView.setOnScrollListener(this);
        
        layout01 = (LinearLayout)findViewById(R.id.layout01);
        layout02 = (LinearLayout)findViewById(R.id.layout02);
        layout03 = (LinearLayout)findViewById(R.id.layout03);
        
        setTitleRightButtonVisible(false);
    	setTitleBackButtonVisible(true);
        super.setBarTitle("选择图片");
    }

    /**
     * 从SD卡获取图片
     */
    private void showThumbnails() 
    {
        Cursor cursor = BitmapUtils.queryThumbnails(this);
        // There is one extra slot, so cursor row i goes to slot i + 1.
        thumbIds = new int[cursor.getCount() + 1];
        thumbIds[0] = 0;
        // Index 0 of both the list and thumbIds is the camera cell, so the two stay the same
        // length and share indexes.
        image_filenames.add("images/icon_carme.png");
        if (cursor.moveToFirst()) 
        {
            for (int i = 0; i < cursor.getCount(); i++) 
            {
                cursor.moveToPosition(i);
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
                thumbIds[i + 1] = id;
                Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,thumbIds[i + 1] + "");
                // addImage uses the list's size to decide when paging stops.
                image_filenames.add(imageUri.getPath());
            }
        }
        // The ids have already been copied into thumbIds, so the cursor is no longer needed.
        cursor.close();
    }

    /**
     * Creates the grid cell for list index index, starts its async load and appends it to column
     * 0, 1 or 2. Any other column value leaves the view unattached.
     */
    public void addBitMapToImage(String filename, int column, int index) 
    {
        ImageView imageView = getImageview();
        asyncTask = new ImageDownAsyncTask(imageView, Image_width, index);
        asyncTask.setProgressbar(progressbar);
        asyncTask.setLoadtext(loadtext);
        asyncTask.setCallback(this);
        asyncTask.execute();
        // The tag is read back in onClick to find which image was tapped.
        imageView.setTag(index);
        if (column == 0) 
        {
            layout01.addView(imageView);
        } else if (column == 1) 
        {
            layout02.addView(imageView);
        } else if (column == 2) 
        {
            layout03.addView(imageView);
        }
        
        imageView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Intent intent = new Intent(CameraActivity.this, FileUploadActivity.class);
                // Parses the tag set in addBitMapToImage back into the list index.
                int pid = Integer.valueOf(v.getTag().toString());
                // The tag holds the list index, but the id is read from the end of thumbIds, so
                // the views run in reverse of cursor order. With 10 thumbnails (length 11), tag 3
                // opens thumbIds[8]. getBitmap uses the same mapping, so the image shown matches
                // the image opened.
                // 拍照图标没有图片，上传界面里再拍照
                String path = pid == 0 ? null : BitmapUtils.getOriginalPicPath(CameraActivity.this,thumbIds[thumbIds.length - pid]);
                intent.putExtra("photo_path",path);
                startActivity(intent);
            }
        });
    }

    /**
     * 添加图片
     */
    private void addImage(int page, int count) 
    {
        // Page p covers indexes p*count to p*count+count-1, clipped to the list size. Example:
        // with count 15 and 20 entries, page 0 adds 0–14 and page 1 adds 15–19. Page 2 adds
        // nothing, so further onBottom calls add no cells.
        for (int i = page * count; i < (page + 1) * count && i < image_filenames.size(); i++) {
            // 依次分配到三列中
            addBitMapToImage(image_filenames.get(i), nextColumn, i);
            // Cells are dealt round-robin, so index 0 goes to column 0, index 1 to column 1, index
            // 2 to column 2 and index 3 back to column 0.
            nextColumn++;
            if (nextColumn >= 3) 
            {
                nextColumn = 0;
            }
        }
    }
    
    /**
     * 获取ImageView对象
     */
    public ImageView getImageview() 
    {
        ImageView imageView = new ImageView(this);
        // The image fills its column's width, and the height follows the content.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(param);
        imageView.setPadding(2, 0, 2, 2);
        return imageView;
    }

    @Override
    public void onBottom() 
    {
        // current_page keeps growing on every bottom event, even after the list is exhausted.
        current_page++;
        addImage(current_page, count);
    }

    @Override
    public void onTop() 
    {
        GLogUtil.info(TAG, "top");
    }

    @Override
    public void onScroll() 
    {
        GLogUtil.info(TAG, "scroll");
    }



	@Override
	public Bitmap getBitmap(int id) 
	{
		Bitmap bitmap = null;
		// Index 0 shows the camera icon from the assets instead of a thumbnail. If the asset
		// cannot be opened, the error is only printed. The stream is closed once decoded.
		if(id == 0)
		{
		    InputStream is = null;
		    {
		        try {
		            is = assetManager.open("images/icon_carme.png");
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		        bitmap = BitmapFactory.decodeStream(is);
		        try {
		            if (is != null) is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    return bitmap;
		}
		else
		{
		    // Example: with thumbIds of length 11, index 1 reads thumbIds[10] and index 10 reads
		    // thumbIds[1].
		    bitmap = BitmapUtils.queryImageByThumbnailId(this, thumbIds[thumbIds.length - id]);
		}
		return bitmap;
	}
	
}
