/*
 * Binds a grid of device shortcuts, one cell per position across five parallel lists (names,
 * types, areas, icon resources, states) that must each be at least as long as itemGridList.
 * getView sizes each cell to a third of the screen width and loads the icon with Picasso. It then
 * turns the type code and state string into an icon tint and a status text, and the offline states
 * override all of that. The delete icon's visibility and click are driven by tagx, and a click
 * reports the position back to MainHomeFragment.delShortcut.
 */
package com.example.homeiot.fragment.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.homeiot.R;
import com.example.homeiot.utils.SystemUtils;
import com.example.homeiot.utils.To;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {


    private List<String> itemTypeList;
    private List<String> itemGridList;
    private List<String> itemStateList;
    private List<String> itemAreaList;
    private List<Integer> itemGridIconList;
    MainHomeFragment homeFragment;

    private Context mContext;
    /**
     * Mode flag; 11 and 21 are the values that the delete-icon logic and the click handler
     * distinguish.
     */
    private int tagx;

    public MyGridViewAdapter(Context context, List<String> itemGridList, List<String> itemTypeList, List<String> itemAreaList, List<Integer> itemGridIconList, List<String> itemStateList,int tag,MainHomeFragment homeFragment) {
        this.mContext = context;
        this.itemGridList = itemGridList;
        this.itemTypeList = itemTypeList;
        this.itemAreaList = itemAreaList;
        this.itemStateList = itemStateList;
        this.itemGridIconList = itemGridIconList;
        this.homeFragment = homeFragment;
        this.tagx=tag;
    }

    @Override
    public int getCount() {
        return itemGridList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemGridList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.gridview_item, null);
            TextView tvInit = (TextView) convertView.findViewById(R.id.tv_state);
            // The layout's own text colours are stored in the tag once, so a recycled cell that
            // was painted red or grey can be reset below.
            tvInit.setTag(tvInit.getTextColors());
        }
        LinearLayout lyBackground = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
        int[] wg = SystemUtils.getScreenDispaly(mContext);//得到屏幕的宽度
        ViewGroup.LayoutParams lp = lyBackground.getLayoutParams();
        // Three columns with 20 pixels left over; on a 1080-pixel-wide screen this gives cells 353
        // wide by 363 high.
        lp.width = (wg[0] - 20) / 3;
        lp.height = (wg[0] - 20) / 3+10;
        lyBackground.setLayoutParams(lp);

        TextView tvGridView = (TextView) convertView.findViewById(R.id.tv_gridview);//快捷栏名称
        TextView tv_area=(TextView) convertView.findViewById(R.id.tv_area);//区域名称
        TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);//硬件显示数值
        tvState.setTextColor((ColorStateList) tvState.getTag());
        tvState.setText("");

        tvGridView.setText(itemGridList.get(position));
        tv_area.setText(itemAreaList.get(position));
        ImageView imGridView = (ImageView) convertView.findViewById(R.id.iv_icon);
        // Clears any tint a recycled cell may carry before the state rules decide whether to grey
        // it again.
        imGridView.clearColorFilter();

        Picasso.with(mContext)
                .load(itemGridIconList.get(position).intValue())
                .into(imGridView);
        ImageView iv_x_del = (ImageView) convertView.findViewById(R.id.iv_x_del);  //删除快捷栏X号图标
        // With tagx 11 the X shows only for entries with an empty area, and with tagx 21 only for
        // entries with a non-empty area; any other tagx hides it.
        if(tagx==11 && itemAreaList.get(position).equals("")){
            iv_x_del.setVisibility(View.VISIBLE);
        }else if(tagx==21&&!itemAreaList.get(position).equals("")){
            iv_x_del.setVisibility(View.VISIBLE);
        }else {
            iv_x_del.setVisibility(View.GONE);
        }

        String type = itemTypeList.get(position);
        String state = itemStateList.get(position);

        // The branches below set the tint and status text per type code; a type matching none
        // leaves the cell with no status text and an untinted icon, apart from the offline rule
        // after the chain.
        if (type.equals("20111") ||
                type.equals("20121") ||
                type.equals("20131") ||
                type.equals("20141") ||
                type.equals("20811") ||
                type.equals("20821") ||
                type.equals("20831")) {
            if(state.equals("0")){
                imGridView.setColorFilter(Color.GRAY);
            }
        } else if (type.equals("25111")) {
            if (state.equals("1")) {
                imGridView.setColorFilter(Color.GRAY);
            }
        } else if (type.equals("25211")) {
            if (state.equals("0")) {
                imGridView.setColorFilter(Color.GRAY);
            }
        } else if (type.equals("25311") || type.equals("25511")) {  //检测到水浸漏报警与燃气告警 显示红色
            if (state.equals("0")) {
                imGridView.setColorFilter(Color.GRAY);
            } else {
                tvState.setTextColor(Color.RED);
                tvState.setText("报警");
            }
        } else if (type.equals("25411")) {
            tvState.setText("正常");
        } else if (type.equals("25711")) {
            // State for this type holds two numbers joined by a hyphen, e.g. "2534-6012".
            int ch1 = 0;
            int ch2 = 0;
            if (!state.equals("0")&&!state.equals("-1")) {
                // Scans from the end for the last hyphen at index 1 or later, so a leading minus
                // on the first number stays part of it; with no hyphen both values stay 0 and the
                // text reads 0.0° 0.0%.
                for (int i = state.length() - 1; i > 0; i--) {
                    String sub = state.substring(i, i + 1);
                    if (sub.equals("-")) {
                        ch1 = Integer.parseInt(state.substring(0, i));
                        ch2 = Integer.parseInt(state.substring(i + 1));
                        break;
                    }
                }
                To.log("ch1:"+ch1+" ch2:"+ch2);
                double dch1;
                double dch2;
                // Values above 500 are taken as hundredths: 2534 and 6012 become 25.34 and 60.12,
                // shown as 25.3° 60.1%, while a first value of 25 is shown unchanged as 25.0°. The
                // check looks only at the first number but scales both.
                if (ch1 > 500){
                    dch1 = ((double) Math.round(ch1)) / 100.0;
                    dch2 = ((double) Math.round(ch2)) / 100.0;
                }else {
                    dch1 = Math.round(ch1);
                    dch2 = Math.round(ch2);
                }
                To.log("dch1:"+dch1+" dch2:"+dch2);
                //取小数点后一位
                String sch1 = String.format("%.1f", dch1);
                // String.format uses the default locale, so the decimal separator may be a comma
                // on some devices.
                String sch2 = String.format("%.1f", dch2);
                tvState.setText(sch1 + "°" + " " + sch2+"%");
            }
        } else if (type.equals("25811")) {
            tvState.setText(state);
        } else if (type.equals("25911")) {
            if (state.equals("-3")) {
                tvState.setTextColor(Color.RED);
                tvState.setText("报警");
            } else {
                tvState.setText("");
            }
        } else if (type.equals("20211") || type.equals("20221") || type.equals("20311")
                || type.equals("20321") || type.equals("20411") || type.equals("20611")
                || type.equals("26211")) {
            tvState.setText(To.strNumToIntNum(state) + "%");
            // Levels under 5 grey the icon; for example, a state of 3 shows 3% with a grey icon.
            if(To.strNumToIntNum(state)<5){
                imGridView.setColorFilter(Color.GRAY);
            }else if(50>=To.strNumToIntNum(state)){

            }
        }else if(type.equals("20511") || type.equals("20911")){
            tvState.setText(state);
        }
        // Runs after the type chain, so -1 or -2 overrides any text, colour or tint that a branch
        // set, for every type.
        if(state.equals("-1")||state.equals("-2")){//-1、-2离线
            tvState.setTextColor(Color.rgb(200, 200, 200));
            tvState.setText("离线");
            imGridView.setColorFilter(Color.GRAY);
        }


        // The position is captured per bind, and the listener is replaced on each bind so a
        // recycled view reports its current position.
        iv_x_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //向快捷栏fragment发送删除信号
                if (tagx==11) {
                    homeFragment.delShortcut(0, position);
                }else{
                    homeFragment.delShortcut(1, position);
                }
            }
        });
        return convertView;
    }
}
