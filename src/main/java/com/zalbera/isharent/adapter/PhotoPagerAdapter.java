/*
 * Serves one ViewPager page per photo URL. When a page is created, the photo is either decoded
 * from the local cache or downloaded with a progress ring, then shown. The cache file path for
 * each position is stored in mPhotoCachePaths, and that path, not the URL, is what a long press
 * hands to the listener. A tap instead passes the URL through the same listener's onClick.
 */
package com.zalbera.isharent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.zalbera.isharent.R;
import com.zalbera.isharent.util.BitmapUtils;
import com.zalbera.isharent.util.ImageDownloader;
import com.zalbera.isharent.util.UiNoticeUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {
    private String[] mPhotoUrls;
    /**
     * Runs parallel to mPhotoUrls. An entry stays null until its page has a decoded cached file,
     * and goes back to null if decoding fails.
     */
    private String[] mPhotoCachePaths;

    private OnLongClickPhotoListener mOnLongClickPhotoListener;

    /**
     * photoUrls must be non-null, because its length sizes the path array and the page count.
     */
    public PhotoPagerAdapter(String[] photoUrls) {
        mPhotoUrls = photoUrls;
        mPhotoCachePaths = new String[photoUrls.length];
    }

    public void setOnLongClickPhotoListener(OnLongClickPhotoListener onLongClickPhotoListener) {
        mOnLongClickPhotoListener = onLongClickPhotoListener;
    }

    @Override
    public int getCount() {
        return mPhotoUrls.length;
    }

    /**
     * The page object returned by instantiateItem is the inflated view itself, so identity
     * comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Context context = container.getContext();
        // 初始化
        final View itemView = LayoutInflater.from(context)
                .inflate(R.layout.layout_photo_with_progress, container, false);
        // 创建ViewHolder实例
        final PhotoViewHolder photoViewHolder = new PhotoViewHolder(itemView);

        final ImageDownloader imageDownloader = new ImageDownloader(context);

        // Cached case: the file is decoded with a 1024 by 1024 required size and shown at once,
        // without the progress ring. A file that fails to decode is deleted and its path cleared,
        // so a long press gets null for it.
        if(imageDownloader.isImageDownloadedToCache(mPhotoUrls[position])){
            mPhotoCachePaths[position] = imageDownloader.getImageCachePath(mPhotoUrls[position]);

            Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(mPhotoCachePaths[position],
                    1024, 1024);
            photoViewHolder.mDonutProgress.setVisibility(View.GONE);
            if(bitmap != null){
                photoViewHolder.mPhotoView.setImageBitmap(bitmap);
            } else {
                photoViewHolder.mPhotoView.setImageResource(R.drawable.ic_pic_error);
                imageDownloader.removeImageCacheFileByUrl(mPhotoUrls[position]);
                mPhotoCachePaths[position] = null;
            }
        } else {
            // Uncached case: the ring tracks download progress, and the result is shown when the
            // callback finishes.
            imageDownloader.downloadImageToCache(mPhotoUrls[position], new
                    ImageDownloader.ImageDownloaderCallback() {
                        @Override
                        public void onProgress(int currentBytes) {
                            // The callback value is passed straight to the ring without scaling.
                            photoViewHolder.mDonutProgress.setProgress(currentBytes);
                        }

                        @Override
                        public void onComplete(final String imagePath) {
                            // The path is recorded before decoding, so a long press right after
                            // completion already sees it.
                            photoViewHolder.mDonutProgress.setProgress(100);

                            mPhotoCachePaths[position] = imagePath;

                            final Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(imagePath,
                                    1024, 1024);
                            // The image replaces the full ring 400 ms later. A failed decode here
                            // also deletes the file and clears the path.
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoViewHolder.mDonutProgress.setVisibility(View.GONE);
                                    if(bitmap != null){
                                        photoViewHolder.mPhotoView.setImageBitmap(bitmap);
                                    } else {
                                        photoViewHolder.mPhotoView.setImageResource(R.drawable.ic_pic_error);
                                        imageDownloader.removeImageCacheFile(imagePath);
                                        mPhotoCachePaths[position] = null;
                                    }
                                }
                            }, 400);
                        }

                        @Override
                        public void onFail(String errorInfo) {
                            photoViewHolder.mDonutProgress.setVisibility(View.GONE);
                            photoViewHolder.mPhotoView.setImageResource(R.drawable.ic_pic_error);
                            UiNoticeUtils.notifyErrorInfo(context, errorInfo);
                        }
                    });
        }

        // The page must be in the container before it is returned, because isViewFromObject
        // matches on this same view.
        container.addView(itemView);

        photoViewHolder.mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean ret = false;

                // The long press counts as handled only when a listener exists. Otherwise it
                // returns false.
                if(mOnLongClickPhotoListener != null) {
                    mOnLongClickPhotoListener.onLongClick(photoViewHolder.mPhotoView,
                            mPhotoCachePaths[position]);
                    ret = true;
                }

                return ret;
            }
        });
        photoViewHolder.mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                // A tap reports the remote URL, not the cache path that a long press gives.
                if(mOnLongClickPhotoListener != null){
                    mOnLongClickPhotoListener.onClick(view, mPhotoUrls[position]);
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public interface OnLongClickPhotoListener {
        void onLongClick(PhotoView photoView, String imageCachePath);
        void onClick(View view, String imageUrl);
    }

    /**
     * A plain holder, not a RecyclerView one. It exists only so ButterKnife can fill its two
     * fields from the page layout.
     */
    public class PhotoViewHolder {
        @InjectView(R.id.pv_photo)
        PhotoView mPhotoView;
        @InjectView(R.id.donut_progress_photo)
        DonutProgress mDonutProgress;

        public PhotoViewHolder(View v) {
            // 注入其他控件
            ButterKnife.inject(this, v);
        }
    }
}
