/*
 * Binds Fragment1's list of saved devices, showing for each row an online marker, the device name
 * and a file count, and wiring up the row's buttons. The play, settings and download clicks only
 * check that the phone's current Wi-Fi SSID matches the device's. They then post to the handler
 * supplied by the caller: what 2 with arg1 1, 2 or 3 on a match, and an empty message 12
 * otherwise, leaving the real work to the handler. Delete asks for confirmation, then removes the
 * row, refreshes the fragment, deletes the database record and sets SocketService.isHidden once no
 * devices remain. connectThread waits for the device's network, runs a sequence of HTTP calls to
 * the device and reports the result as what 3 or 4.
 */
package com.Branomex.JACMotors.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Branomex.JACMotors.R;
import com.Branomex.JACMotors.fragment.Fragment1;
import com.Branomex.JACMotors.service.SocketService;
import com.Branomex.JACMotors.util.HttpUtils;
import com.Branomex.JACMotors.util.OneKeyDownloadThread;
import com.Branomex.JACMotors.util.SynDateAndTimeThread;
import com.Branomex.JACMotors.util.TableDeviceInfoUtil;
import com.Branomex.JACMotors.util.WiFiUtil;
import com.Branomex.JACMotors.vo.DeviceListViewEntity;

import java.util.ArrayList;

import x1.Studio.Xml.ParseXml;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * This holds the fragment, not a Context. Its view field supplies the Context for inflating
     * rows and dialogs, so that view must exist whenever rows are built or clicked.
     */
    private Fragment1 context;
    private ArrayList<DeviceListViewEntity> listViewdatas;
    private Handler handler;

    public DeviceListAdapter(Fragment1 context, ArrayList<DeviceListViewEntity> listVeiwdatas, Handler handler) {
        this.context = context;
        this.listViewdatas = listVeiwdatas;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listViewdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listViewdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row is reported as disabled, so the list itself does not react to item clicks or
     * selection; only the buttons inside a row respond.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceListViewEntity de = listViewdatas.get(position);
        // A fresh view is inflated on every call and convertView is ignored, so a row never
        // carries state left over from another device.
        View view = LayoutInflater.from(context.view.getContext()).inflate(R.layout.device_listitem, null);

        ImageView status = view.findViewById(R.id.on_line_status_img);
        TextView textview = view.findViewById(R.id.device_name_text);
        TextView down_num = view.findViewById(R.id.download_num_text);
        ImageView delete_btn = view.findViewById(R.id.delete_btn_img);
        ImageView play_btn = view.findViewById(R.id.play_btn_img);
        ImageView online_img = view.findViewById(R.id.device_online_img);
        ImageView setting_img = view.findViewById(R.id.setting_btn_img);
        ImageView download_img = view.findViewById(R.id.download_btn_img);


        // Offline rows show the status icon, while online rows keep the layout's default
        // visibility for it.
        if (de.isOnline() == false) {
            status.setVisibility(View.VISIBLE);
            online_img.setImageResource(R.drawable.device_online_no);
        } else {
            online_img.setImageResource(R.drawable.ic_check);
        }
        textview.setText(de.getDeviceName());

        // With a count of zero, the text keeps whatever visibility the layout gives it.
        if (de.getFileNums() != 0) {
            down_num.setText(String.valueOf(de.getFileNums()));
            down_num.setVisibility(View.VISIBLE);
        }

        // The listener stores the position at bind time. This works because every deletion calls
        // nofityData, which redraws the list so later rows pick up their new positions.
        delete_btn.setOnClickListener(new delteListListener(position, de.getDeviceName(), de.getId()));


        // Offline rows get no listeners on these three buttons and the buttons are disabled.
        if (de.isOnline()) {
            play_btn.setOnClickListener(new playListner(view.getContext(), de.getSSID(), de.getPassWord(), position));
            setting_img.setOnClickListener(new settingListener(view.getContext(), position, de.getSSID(), de.getPassWord()));
            download_img.setOnClickListener(new downloadListener(view.getContext(), de.getSSID(), de.getPassWord()));
        } else {

            play_btn.setEnabled(false);
            setting_img.setEnabled(false);
            download_img.setEnabled(false);

        }


        return view;
    }


    class playListner implements View.OnClickListener {


        private Context context;
        private String ssid;
        private String pwd;
        private int index;

        public playListner(Context context, String ssid, String pwd, int index) {

            this.context = context;
            this.ssid = ssid;
            this.pwd = pwd;
            this.index = index;
        }

        @Override
        public void onClick(View arg0) {
            // The stored SSID is compared in double-quoted form, so a device SSID of CAM01 matches
            // a connected value of "CAM01" including the quotes. The log line shows the unquoted
            // comparison.
            String currSSID = WiFiUtil.getConnectedSSID(context);
            Log.i("DeviceAdapter", currSSID + ":" + ssid + "=" + currSSID.equals(ssid));
            if (("\"" + ssid + "\"").equals(currSSID)) {
                Message msg = new Message();
                // On a match the handler receives what 2, and arg1 1 marks this as the play
                // button.
                msg.what = 2;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(12);
            }


        }

    }

    class downloadListener implements View.OnClickListener {
        private Context context;
        private String ssid;
        private String pwd;

        public downloadListener(Context context, String ssid, String pwd) {
            this.context = context;
            this.ssid = ssid;
            this.pwd = pwd;
        }

        @Override
        public void onClick(View arg0) {
            String currSSID = WiFiUtil.getConnectedSSID(context);
            Log.i("DeviceAdapter", currSSID + ":" + ssid + "=" + currSSID.equals(ssid));
            if (("\"" + ssid + "\"").equals(currSSID)) {
                Message msg = new Message();
                msg.what = 2;
                // arg1 3 marks the download button within the same what 2 message.
                msg.arg1 = 3;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(12);
            }


        }

    }

    class settingListener implements View.OnClickListener {

        private int index;
        private Context context;
        private String ssid;
        private String pwd;

        public settingListener(Context context,
                               int index, String ssid, String pwd) {
            this.index = index;
            this.context = context;
            this.ssid = ssid;
            this.pwd = pwd;
        }

        @Override
        public void onClick(View arg0) {
            String currSSID = WiFiUtil.getConnectedSSID(context);
            Log.i("DeviceAdapter", currSSID + ":" + ssid + "=" + currSSID.equals(ssid));
            if (("\"" + ssid + "\"").equals(currSSID)) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = 2;
                // arg1 2 marks the settings button, and arg2 carries the row index so the handler
                // can tell which device was chosen.
                msg.arg2 = index;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(12);
            }


        }

    }

    class connectThread extends Thread {
        private int index;
        private Context context;
        private String ssid;
        private int type;

        public connectThread(Context context, String ssid, int type, int index) {
            this.ssid = ssid;
            this.context = context;
            this.type = type;
            this.index = index;
            // The target SSID is published to Fragment1 when the thread is constructed, before
            // start is called.
            Fragment1.ingConnectSSID = ssid;
        }

        @Override
        public void run() {
            try {
                int i = 1;
                // i is incremented before each check, so the SSID is checked at i = 2 through 20.
                // That gives 19 checks with 18 one-second waits between them before what 4 is
                // sent.
                while (true) {
                    i++;
                    Log.i("SysnFile", "Loding...." + i);
                    String currSSID = WiFiUtil
                            .getConnectedSSID(context);
                    if (currSSID.equals("\"" + ssid + "\"")) {
                        Thread.sleep(800);
                        int cishu = 0;
                        int v = 0;
                        ParseXml p = null;
                        // The break at cishu == 20 comes before the request, so at most 19
                        // requests are made, 300 ms apart. The loop stops at the first parse
                        // result other than -1.
                        while (true) {
                            cishu++;
                            if (cishu == 20) {
                                break;
                            }
                            String xml = HttpUtils.submitGetData(HttpUtils.fileConnectDownload);
                            Log.i("SysnFile", "---get:" + HttpUtils.fileConnectDownload + "------result:" + xml);
                            p = new ParseXml();
                            v = p.readStringXmlOut(xml);
                            if (v != -1) {
                                break;
                            }
                            Thread.sleep(300);
                        }
                        // A positive result leads to a status query. If recording is active,
                        // recording is stopped, two listings are fetched, recording is restarted
                        // and both listings are handed to OneKeyDownloadThread. Otherwise the
                        // download starts without listings after a one-second wait.
                        if (v > 0) {
                            String xml1 = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                            p = new ParseXml();
                            int v1 = p.readStringXmlOut(xml1);
                            if (v1 > 0) {
                                HttpUtils.submitGetData(HttpUtils.RecordStop);
                                String result1 = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
                                String result2 = HttpUtils.submitGetData(HttpUtils.FileList);
                                HttpUtils.submitGetData(HttpUtils.RecordStart);
                                new Thread(
                                        new OneKeyDownloadThread(context,
                                                false, result1, result2)).start();
                            } else {
                                Thread.sleep(1000);
                                new Thread(new OneKeyDownloadThread(context,
                                        false)).start();
                            }
                        } else {
                            Thread.sleep(1000);
                        }
                        Thread.sleep(800);
                        // A success is reported as what 3 carrying the requested type in arg1, and
                        // a date and time sync then starts on its own thread.
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = type;
                        handler.sendMessage(msg);
                        //自动同步日期和时间
                        new Thread(new SynDateAndTimeThread()).start();

                        break;
                    } else if (i == 20) {
                        // what 4 tells the handler that the device's network never became the
                        // connected one.
                        Message msg = new Message();
                        msg.what = 4;
                        handler.sendMessage(msg);
                        break;
                    } else {
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    class delteListListener implements View.OnClickListener {

        private int index;
        private String deviceName;
        private int id;

        public delteListListener(int index, String name, int id) {
            this.index = index;
            this.deviceName = name;
            this.id = id;
        }

        @Override
        public void onClick(View arg0) {
            View view = LayoutInflater.from(context.view.getContext()).inflate(R.layout.notice_dialog, null);

            TextView t1 = view.findViewById(R.id.dialog_title1);
            TextView t2 = view.findViewById(R.id.dialog_title2);
            t2.setVisibility(View.VISIBLE);
            t1.setText(context.getResources().getString(R.string.confirm_delete_device));
            t2.setText(deviceName + "?");

            // The positive button, labelled with the cancer string, does nothing. The negative
            // button, labelled confirm, performs the deletion.
            new AlertDialog.Builder(context.view.getContext()).setTitle(null)
                    .setView(view)
                    .setPositiveButton(context.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The row is removed from memory and the list refreshed before the database
                    // row is deleted by _id. When the list becomes empty, SocketService.isHidden
                    // is set to true.
                    listViewdatas.remove(index);
                    context.nofityData();
                    TableDeviceInfoUtil util = new TableDeviceInfoUtil(context.view.getContext());
                    util.delete("_id", String.valueOf(id));
                    if (listViewdatas.size() == 0) {
                        SocketService.isHidden = true;
                    }
                }
            }).show();

        }

    }


}
