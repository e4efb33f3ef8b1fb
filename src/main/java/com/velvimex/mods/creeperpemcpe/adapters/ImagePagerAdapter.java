/*
 * Builds one pager page: it inflates an image layout, asks Firebase Storage for the download URL
 * of imagePath, and, when that lookup succeeds, hands the URL to Glide to fill the ImageView,
 * while a failure is only logged. The page view is added to the container at once, before any
 * image arrives. destroyItem removes that same object, and isViewFromObject matches it by
 * identity.
 */
package com.velvimex.mods.creeperpemcpe.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.velvimex.mods.creeperpemcpe.R;

/**
 * Pager that shows a single image, fetched from the Firebase Storage path held in imagePath; the
 * same path is used for every page.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private String imagePath;

    public ImagePagerAdapter(Context context,String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.data_img_viewer, null);
        ImageView imageView = view.findViewById(R.id.image);

       // The lookup runs asynchronously, so instantiateItem returns before either listener runs;
       // the ImageView stays empty until onSuccess fires, and a failed lookup leaves it empty for
       // good.
       FirebaseStorage.getInstance().getReference().child(imagePath).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downurl) {
                Log.e("DOWNLOADURL", "onSuccess: "+downurl);
                Glide.with(context).load(downurl).into(imageView);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e("FAILUREEXCEPTION", "onFailure: "+exception.getLocalizedMessage());
                Log.e("FAILUREEXCEPTION", "onFailure: "+exception.getMessage());


            }
        });

        container.addView(view);
        // Returning the view itself as the page key is what lets isViewFromObject compare by
        // identity and destroyItem cast the key back to a View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Always one page, whatever imagePath holds.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
