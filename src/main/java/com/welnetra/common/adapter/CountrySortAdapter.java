/*
 * Feeds a ListView of countries sorted by letter, showing a letter header above the first country
 * of each letter group. A row's section is the character code of the first sort letter. getView
 * shows the header only when the row is the first position whose upper-cased first letter equals
 * that code.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.bean.CountryBean;

import java.util.List;

public class CountrySortAdapter extends BaseAdapter implements SectionIndexer{

    private List<CountryBean> list;

    private Context mContext;

    public CountrySortAdapter(List<CountryBean> list, Context mContext){
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount(){
        return this.list.size();
    }

    @Override
    public Object getItem(int position){
        return list.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getPositionForSection(int section){
        for (int i = 0; i < getCount(); i++){
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section){
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position){
        // Returns the first sort letter as its char code, e.g. 'B' gives 66; empty sort letters
        // make charAt throw.
        return list.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections(){
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        final CountryBean mContent = list.get(position);
        if (convertView == null){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_country, null);
            viewHolder.tvLetter = convertView.findViewById(R.id.tv_item_letter);
            viewHolder.tvTitle = convertView.findViewById(R.id.countryName);
            viewHolder.tvCountryCode = convertView.findViewById(R.id.countryCode);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);

        // Only the first row of a letter group equals the position found by the scan, so later
        // rows of that group hide their header.
        if (position == getPositionForSection(section)){
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else{
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(mContent.getDisplayCountry());
        viewHolder.tvCountryCode.setText("+" + mContent.getCountryCode());

        return convertView;
    }


    /**
     * Holds the three row views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView tvLetter;
        TextView tvTitle;
        TextView tvCountryCode;

    }

}
