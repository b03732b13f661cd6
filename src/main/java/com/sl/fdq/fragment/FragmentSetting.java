/*
 * Settings screen that shows the stored radar unit, refresh interval, map type and alarm ring from
 * shared preferences, and opens a separate activity when a row is tapped. onCreateView inflates
 * the layout and opens the preferences once. Each time it runs, it rebinds the views through
 * initUI, which reads the preferences to fill the labels. The interval, unit, map and ring rows
 * start their activities with request codes 0 to 3, and onActivityResult uses the same codes to
 * refresh the matching label on RESULT_OK. The terms row and the information block are shown only
 * when the device language is English.
 */
package com.sl.fdq.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidex.smartkey.R;
import com.sl.fdq.activity.DoubleClickAcitivity;
import com.sl.fdq.activity.HelpActivity;
import com.sl.fdq.activity.HelpInfoActivity;
import com.sl.fdq.activity.MapSetAcitivity;
import com.sl.fdq.activity.RadarFrequencyAcitivity;
import com.sl.fdq.activity.RadarUnitAcitivity;
import com.sl.fdq.activity.RecordListAcitivity;
import com.sl.fdq.activity.RingChooseActivity;

import java.util.Locale;

public class FragmentSetting extends Fragment {
    private View view;
    /**
     * Named preferences file opened in onCreateView and null until then, so initUI and
     * onActivityResult depend on onCreateView having run first.
     */
    private SharedPreferences share = null;
    private SharedPreferences.Editor edit;
    private TextView radar_unit, radar_time, radar_map,tvRing;
    private RelativeLayout ly_radar_map, ly_radar_information_tiaojian, ly_radar_information, ly_radar_information_help, ly_radar_unit,layDouble,layRecord,layRing,lay;
    private LinearLayout layInformation;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view, preferences and context are kept across calls, so a recreated view
        // hierarchy reuses the same view instead of inflating a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_fragment_setting, container, false);
            share = getActivity().getSharedPreferences("flyjiang_microcontroller", Context.MODE_PRIVATE);
            edit = share.edit();
            mContext = getActivity();
        }
        // Writes page = 1 on every view creation, not only the first, with a synchronous commit.
        edit.putInt("page", 1).commit();
        initUI();
        // Only the language part of the locale is compared. For example "zh" or "de" hides the
        // terms row and information block, while "en" shows them, including regional variants such
        // as en-GB.
        if (!Locale.getDefault().getLanguage().equals("en")) {
            lay.setVisibility(View.GONE);
            layInformation.setVisibility(View.GONE);
        } else {
            lay.setVisibility(View.VISIBLE);
            layInformation.setVisibility(View.VISIBLE);
        }
        setDefaultData();
        return view;
    }

    /**
     * Looks up every row and label in the cached view and gives each clickable row a new listener.
     * It runs on every onCreateView, and setOnClickListener replaces the previous listener rather
     * than adding a second one. lay and ly_radar_information_tiaojian come from the same id, so
     * hiding lay in onCreateView hides the row that opens HelpInfoActivity.
     */
    private void initUI() {
        ly_radar_map = (RelativeLayout) view.findViewById(R.id.ly_radar_map);
        radar_unit = (TextView) view.findViewById(R.id.radar_unit);
        radar_time = (TextView) view.findViewById(R.id.radar_time);
        radar_map = (TextView) view.findViewById(R.id.radar_map);
        lay = (RelativeLayout) view.findViewById(R.id.ly_radar_information_tiaojian);
        layInformation = (LinearLayout) view.findViewById(R.id.lay_information);
        layRing = (RelativeLayout) view.findViewById(R.id.lay_ring);
        layRing.setOnClickListener(new OnClickListenerImpl());
        tvRing = (TextView) view.findViewById(R.id.tv_ring);
        // Ring ids 1 to 6 map to ring_01 to ring_06, with 1 used when nothing is stored. Any other
        // stored value leaves the label at whatever text the layout set.
        int ringId = share.getInt("alrm_ring_item", 1);
        if (ringId == 1) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_01));
        } else if (ringId == 2) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_02));
        } else if (ringId == 3) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_03));
        } else if (ringId == 4) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_04));
        } else if (ringId == 5) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_05));
        } else if (ringId == 6) {
            tvRing.setText(mContext.getResources().getString(R.string.ring_06));
        }
        radar_unit.setText(share.getString("setunit", getActivity().getString(R.string.foot)));
        // The interval is stored as text and shown with "s" appended, so the default gives "5.0s".
        radar_time.setText(share.getString("frequency", "5.0") + "s");
        //获取地图设置类型,默认 百度地图
        int mapType = share.getInt("maptype", R.string.baidumap);
        // The preference holds a string resource id rather than a name, so the stored value must
        // be a valid id or getString throws Resources.NotFoundException.
        String mapName = getResources().getString(mapType);
        radar_map.setText(mapName);
        ly_radar_unit = (RelativeLayout) view.findViewById(R.id.ly_radar_unit);
        ly_radar_information_tiaojian = (RelativeLayout) view.findViewById(R.id.ly_radar_information_tiaojian);
        ly_radar_information = (RelativeLayout) view.findViewById(R.id.ly_radar_information);
        ly_radar_information_help = (RelativeLayout) view
                .findViewById(R.id.ly_radar_information_help);
        layDouble = (RelativeLayout) view.findViewById(R.id.layDouble);
        layDouble.setOnClickListener(new OnClickListenerImpl());
        layRecord = (RelativeLayout) view.findViewById(R.id.layRecord);
        layRecord.setOnClickListener(new OnClickListenerImpl());
        ly_radar_map.setOnClickListener(new OnClickListenerImpl());
        ly_radar_unit.setOnClickListener(new OnClickListenerImpl());
        ly_radar_information_tiaojian.setOnClickListener(new OnClickListenerImpl());
        ly_radar_information.setOnClickListener(new OnClickListenerImpl());
        ly_radar_information_help.setOnClickListener(new OnClickListenerImpl());
    }

    private void setDefaultData() {
        int language_num = share.getInt("set_language", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String contentTime = data.getStringExtra("data");
                    radar_time.setText(contentTime);
                    break;
                case 1:
                    String content = data.getStringExtra("data");
                    radar_unit.setText(content);
                    break;
                case 2:
                    String contentMap = data.getStringExtra("data");
                    radar_map.setText(contentMap);
                    break;
                case 3:
                    int ringId = share.getInt("alrm_ring_item", 1);
                    if (ringId == 1) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_01));
                    } else if (ringId == 2) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_02));
                    } else if (ringId == 3) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_03));
                    } else if (ringId == 4) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_04));
                    } else if (ringId == 5) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_05));
                    } else if (ringId == 6) {
                        tvRing.setText(mContext.getResources().getString(R.string.ring_06));
                    }
                    break;
            }
        }
    }

    /**
     * One instance is created per row, and it dispatches on the clicked view's id. Rows whose
     * screens report a value back use startActivityForResult with the codes onActivityResult
     * expects: 0 for interval, 1 for unit, 2 for map and 3 for ring. Calling the fragment's own
     * startActivityForResult routes the result to this fragment's onActivityResult. The
     * double-click, record list and help screens are opened with startActivity and return nothing
     * here.
     */
    private class OnClickListenerImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.all_return_back:
                    getActivity().finish();
                    break;
                case R.id.ly_radar_information: {
                    intent = new Intent(mContext, RadarFrequencyAcitivity.class);
                    startActivityForResult(intent, 0);
                    break;
                }
                case R.id.ly_radar_unit: {
                    intent = new Intent(mContext, RadarUnitAcitivity.class);
                    startActivityForResult(intent, 1);
                    break;
                }
                case R.id.lay_ring: {
                    intent = new Intent(mContext, RingChooseActivity.class);
                    startActivityForResult(intent, 3);
                    break;
                }

                case R.id.ly_radar_map: {
                    intent = new Intent(mContext, MapSetAcitivity.class);
                    startActivityForResult(intent, 2);
                    break;
                }
                case R.id.layDouble:
                    intent = new Intent(mContext, DoubleClickAcitivity.class);
                    startActivity(intent);
                    break;
                case R.id.layRecord:
                    intent = new Intent(mContext, RecordListAcitivity.class);
                    startActivity(intent);
                    break;
                case R.id.ly_radar_information_tiaojian:
                    intent = new Intent(mContext, HelpInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ly_radar_information_help:
                    intent = new Intent(mContext, HelpActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
