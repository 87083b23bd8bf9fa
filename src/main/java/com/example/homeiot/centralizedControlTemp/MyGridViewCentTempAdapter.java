/*
 * Grid adapter built on parallel lists. The name list sets the item count and the value of
 * getItem, and each position also indexes the type, icon and state lists, so those lists need at
 * least as many entries as the name list. getView reuses or inflates a cell, then sets the name in
 * dark text and loads the icon resource through Picasso. It shows the delete mark when tagx is 1,
 * tints the icon when the state is "0", and puts the type string in the state text.
 */
package com.example.homeiot.centralizedControlTemp;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.GetDeviceMessageForType;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * @展示主页已有子设备的信息
 */
public class MyGridViewCentTempAdapter extends BaseAdapter {
    private Context mContext;

    private List<String> itemGridNameList;
    private List<String> itemGridStateList;
    private List<String> itemGridTypeList;

    private List<Integer> itemGridIconList;
    private GetDeviceMessageForType getIconToStr;
    /**
     * When tagx is 1 the delete mark shows on every cell; any other value hides it on every cell.
     */
    private int tagx;


    public MyGridViewCentTempAdapter(Context mContext, List<String> itemGridNameList,
                                     List<String> itemGridTypeList,List<Integer> itemGridIconList,List<String> itemGridStateList,int tagx) {
        this.mContext = mContext;
        this.itemGridNameList = itemGridNameList;
        this.itemGridTypeList = itemGridTypeList;
        this.itemGridIconList = itemGridIconList;
        this.itemGridStateList = itemGridStateList;
        this.tagx = tagx;

        //将类型转换成对应的图片
        getIconToStr = new GetDeviceMessageForType();

    }

    @Override
    public int getCount() {
        return itemGridNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemGridNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep whatever an earlier position set. That is why visibility and colour
        // filter are set in both branches below.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.gridview_item_house, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_gridview);
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
        tvName.setTextColor(mContext.getResources().getColor(R.color.dark));

        tvName.setText(itemGridNameList.get(position));

        ImageView imGridView=(ImageView) convertView.findViewById(R.id.iv_icon);
        // The list holds resource IDs, so Picasso loads a drawable resource here rather than a
        // URL.
        Picasso.with(mContext)
                .load(itemGridIconList.get(position))
                .into(imGridView);
        ImageView iv_x_del=(ImageView) convertView.findViewById(R.id.iv_x_del);
        if(tagx==1){
            iv_x_del.setVisibility(View.VISIBLE);
        }else{
            iv_x_del.setVisibility(View.GONE);
        }
        String type=itemGridTypeList.get(position);
        //状态为0时给图标着色
        if(itemGridStateList.get(position).equals("0")){
            // Color.rgb(127, 255, 170) is a light green tint. It applies only when the state
            // string is exactly "0"; "1", "" or any other value clears the filter.
            imGridView.setColorFilter(Color.rgb(127, 255, 170));
        }else{
            imGridView.clearColorFilter();
        }
        // The state text view shows the type string, not the value from itemGridStateList.
        tvState.setText(type);
        return convertView;
    }


}
