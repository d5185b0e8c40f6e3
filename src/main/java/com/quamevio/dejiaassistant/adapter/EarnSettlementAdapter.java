package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.Get7mallSettmentEntity;

import java.util.List;

/**
 * 收益结算
 */
public class EarnSettlementAdapter extends BaseAdapter {
    private Context earnMoney;
    private List<Get7mallSettmentEntity.EarnSettmentData> date;

    public EarnSettlementAdapter(Context earnMoney, List<Get7mallSettmentEntity.EarnSettmentData> date) {
        this.earnMoney = earnMoney;
        this.date = date;
    }

    @Override
    public int getCount() {
        return date == null ? 0 : date.size();
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(earnMoney).inflate(R.layout.get_mall_item_layout, null);
            holder.earnMoney = convertView.findViewById(R.id.tv_earnMoney);
            holder.date = convertView.findViewById(R.id.tv_date);
            holder.earnBonus = convertView.findViewById(R.id.tv_earnBouns);
            holder.earnAgency = convertView.findViewById(R.id.tv_earnAgency);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Get7mallSettmentEntity.EarnSettmentData tempDate = date.get(position);
        holder.earnMoney.setText(tempDate.salary_tot);
        holder.date.setText(tempDate.period);
        holder.earnBonus.setText(String.format("推荐奖金：%s", tempDate.salary_a));
        holder.earnAgency.setText(String.format("代理商收益:%s", tempDate.salary_b));

        return convertView;
    }


    private class ViewHolder {
        TextView earnMoney;
        TextView date;
        TextView earnBonus;
        TextView earnAgency;
    }
}
