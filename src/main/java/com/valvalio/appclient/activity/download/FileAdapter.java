/*
 * Renders each DownloadFile of a caller-owned list as a row with its name, total and downloaded
 * size in megabytes, and a progress percentage shown both on a bar and as text. The list is kept
 * by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.valvalio.appclient.activity.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.appclient.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 文件下载适配器
 */
public class FileAdapter extends BaseAdapter {
    private Context mContext;
    private List<DownloadFile> list = null;

    public FileAdapter(Context c, List<DownloadFile> list) {
        mContext = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is and only a missing one is inflated; the child views
            // are looked up again on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, null);
        }
        TextView tvFileName = (TextView) convertView.findViewById(R.id.fileName);
        TextView tvFileSize = (TextView) convertView.findViewById(R.id.fileSize);
        ProgressBar pgFilePro = (ProgressBar) convertView.findViewById(R.id.filepro);
        TextView tvDownSize = (TextView) convertView.findViewById(R.id.downSize);
        TextView tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);

        tvFileName.setText(list.get(position).getFileName());
        tvFileSize.setText(getM(list.get(position).getFileSize()));

        tvDownSize.setText(getM(list.get(position).getDownloadSize()));
        //计算百分比
        int percent = (int) (1.0 * list.get(position).getDownloadSize() / list.get(position).getFileSize() * 100);
        pgFilePro.setProgress(percent);

        tv_percent.setText(percent + "%");
        return convertView;
    }


    /**
     * 转换成MB单位
     */
    public String getM(int l) {
        // Converts bytes to megabytes with at most two decimals and no trailing zeros: 1572864
        // gives "1.5 MB" and 3145728 gives "3 MB".
        double b = l / 1024d / 1024;

        DecimalFormat    df   =new DecimalFormat("######.##");
        String s = String.valueOf(df.format(b));


        return s + " MB";

    }
}
