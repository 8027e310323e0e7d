/*
 * Fills list rows from Emoji items, showing each item's name and an image whose drawable is found
 * by the resource name the item stores.
 */
package com.valmebex.hotshots;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmebex.hotshots.models.Emoji;

import java.util.ArrayList;

import junit.framework.Assert;

public class EmojiAdapter extends ArrayAdapter<Emoji>
{
    private ArrayList<Emoji> data = new ArrayList<>();
    private int layoutResourceId;
    private Context context;
    private final String TAG = getClass().getSimpleName();

    public EmojiAdapter(Context context, int layoutResourceId, ArrayList<Emoji> data)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // A recycled row reuses the holder stored in its tag. A new row is inflated through the
        // Activity's inflater, so the context passed to this adapter must be an Activity.
        View row = convertView;
        ImageHolder holder = new ImageHolder();

        try
        {
            if (row == null)
            {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
                holder.imgIcon = (ImageView) row.findViewById(R.id.imageView1);
            }
            else
            {
                holder = (ImageHolder) row.getTag();
            }
            row.setTag(holder);

            Emoji item = data.get(position);
            holder.txtTitle.setText(item.getName());
            holder.imgIcon.setImageResource(getDrawable(context, item.getImageId()));
        }
        catch(Exception e)
        {
        }

        return row;
    }

    /**
     * Resolves a drawable by its resource name within the app's own package; getIdentifier returns
     * 0 when no such drawable exists. Both arguments must be non-null, or the JUnit assertion
     * throws.
     */
    public static int getDrawable(Context context, String name)
    {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Views of one row, kept in that row's tag.
     */
    private static class ImageHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
    }

}
