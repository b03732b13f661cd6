/*
 * Draws a radar chart: a background image, a scale of bold lines labelled in meters or feet, and
 * one marker per device in the application's device list. Each onDraw clears to white and sets up
 * the paint, then draws the grid and then the devices. For each device it averages the recent
 * signal readings and turns the average into a distance. setPosition stores the marker's screen
 * point in the static devicePositions map under the device address, and the drawing code reads it
 * straight back. The unit setting and the readings come from the same private preferences file.
 */
package com.sl.fdq.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidex.smartkey.R;
import com.sl.fdq.base.UILApplication;
import com.sl.fdq.bean.DeviceBean;
import com.sl.fdq.utils.BitmapUtil;
import com.sl.fdq.utils.DeviceConfiger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Coordinates extends View {
	private boolean isFirst = true;
	private int currentX;
	private int currentY;
	// Device address -> position of the device marker on the radar
	public static HashMap devicePositions = new HashMap();

	// Painting tool
	private Paint mPaint;
	 /**
	  * Labels run from the bottom line upward, one per bold line, so each array needs six entries.
	  */
	 private static final String[] METER_TEXT = { "0m", "5m", "10m", "15m", "20m", "30m" };
	 private static final String[] SIGNAL_TEXT={"100%", "80%", "60%", "40%", "20%", "0%"};
	/**
	 * Holds the radar_unit setting and one signal reading, as an int, per device address.
	 */
	private SharedPreferences share;
	private static final String[] FEET_TEXT={ "0ft.","15ft.","30ft.","45ft.","60ft.","90ft."};
	private Canvas canvas;

	private Context context;
	private static Bitmap mCircleBitmap;
	int screenHeight;
	int screenWidth;

	public Coordinates(Context context) {
		super(context, null);
		this.context=context;
		share=context.getSharedPreferences("flyjiang_microcontroller",
		Context.MODE_PRIVATE);
		radarBackground = BitmapFactory.decodeResource(getResources(), R.drawable.radar_bg);
	}

	public Coordinates(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		share=context.getSharedPreferences("flyjiang_microcontroller",
				Context.MODE_PRIVATE);
		readBitMap(context, R.drawable.radar_bg);

		radarBackground = BitmapFactory.decodeResource(getResources(), R.drawable.radar_bg);

	}
	public void DrawCircle(Canvas canvas){
		
		mCircleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.radar_bg);
		rect = new Rect(getWidth() / 2, 10, getWidth() / 2, 50);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.GREEN);
		canvas.drawCircle(currentX, currentY, 60, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mCircleBitmap, rect, rect, mPaint);
	}
	Rect rect ;
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	Bitmap boldLine;
	Bitmap thinLine;
	Bitmap radarBackground;

	public void DrawLineBitmap(Canvas canvas) {
		boldLine = BitmapFactory.decodeResource(getResources(),
				R.drawable.radar_horizontal_bold);
		thinLine = BitmapFactory.decodeResource(getResources(),
				R.drawable.radar_horizontal);
		int width=getWidth() - 20;
		mPaint.setColor(Color.BLUE);
		// With height 700, spacing is 33 and length is 100. The k=0 line spans y 660 to 676 with
		// "0m" at 690. The k=15 line starts at 165 with its label at 190.
		int spacing = getHeight() / 21;
		SharedPreferences sharedPreferences=context.getApplicationContext().getSharedPreferences("magic", Context.MODE_PRIVATE);
		int radarsingle= sharedPreferences.getInt("Unit", 0);
		// A radar_unit of 1, the default, selects meter labels; any other value selects feet.
		int unit=share.getInt("radar_unit", 1);
		String[] labels={};
		int labelIndex=0;
		for (int k = 0; k < 21; k++) {
			int length = (getHeight() / 7);
			mPaint.setColor(Color.BLACK);
			if(labelIndex>=6)
				{	canvas.drawBitmap(
							boldLine,
							null,
							new Rect(20, spacing * 2, width,
									spacing * 2 + (spacing / 2)), mPaint);
				break;
				}
			if(unit==1){
				labels=METER_TEXT;
			}else{
				labels=FEET_TEXT;
			}
			// Every third row draws a bold line and a label. Labels are drawn at k=0,3,...,15,
			// then labelIndex reaches 6 and the next pass draws the top line and stops.
			if (k % 3 == 0) {

				canvas.drawBitmap(boldLine, null, new Rect(20, spacing * (21 - k-1),
						width, spacing * (21 - k-1) + (spacing / 2)), mPaint);
				canvas.drawText(labels[labelIndex],30, (7 - labelIndex) *length-10, mPaint);
				labelIndex++;
			}

		}

	}
	public void DrawMyDevices(Canvas canvas){
		ArrayList<DeviceBean> devicebeans=UILApplication.getInstance().getInfos();
		if (devicebeans!=null) {
			// Each redraw adds one reading per device, so the averaging window moves once per
			// draw. An address with no stored value adds 0, and the minus sign is stripped so only
			// magnitudes are averaged.
			for (int k = 0; k < devicebeans.size(); k++) {
				// Keep the last five stored RSSI readings and average them
				Double rssi=Double.parseDouble(String.valueOf(share.getInt(devicebeans.get(k).getAddress(), 0)).replace("-", ""));
				if(devicebeans.get(k).getLengths().size()>=5){
					devicebeans.get(k).getLengths().remove(0);
					devicebeans.get(k).getLengths().add(rssi);
				}else{
					devicebeans.get(k).getLengths().add(rssi);
				}
				Double d=0.0;
				for (Double reading:devicebeans.get(k).getLengths()) {
					d+=reading;
				}
				d/=devicebeans.get(k).getLengths().size();
					// An average of 76 gives exponent (76-47)/29 = 1 and distance 10; an average
					// of 47 gives distance 1. Larger readings therefore place a marker higher on
					// the radar.
					Float exponent=(float)((d-47.0)/29.0);
					double distance=Math.pow(10.0, exponent);
					setPosition(k, devicebeans.get(k).getAddress(), distance);
					// The lookup finds an entry because setPosition has just stored this address.
					coordinates coordinate=(coordinates) devicePositions.get(devicebeans.get(k).getAddress());
					DeviceBean devicebean=devicebeans.get(k);

					// A fresh paint per device replaces the one set in initDraw, so the device
					// name is drawn in black at size 20.
					mPaint = new Paint();
					mPaint.setAntiAlias(true);
					mPaint.setFilterBitmap(true);
					mPaint.setDither(true);
					mPaint.setColor(Color.BLACK);
					mPaint.setTextSize(20);

					canvas.drawText(devicebean.getDevicename(),coordinate.currentX-50,coordinate.currentY-120, mPaint);

					mCircleBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.radar_per_back_01);
					// The marker is laid out around the stored point: the name 120 px above it, a
					// 100 px backing square from 115 to 15 px above, the pointer just below that,
					// and the avatar inset inside the square.
					rect = new Rect(coordinate.currentX-50, coordinate.currentY-115, coordinate.currentX+50, coordinate.currentY-15);
					canvas.drawBitmap(mCircleBitmap, null, rect,
							null);
					mCircleBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.radar_per_back);
					rect = new Rect(coordinate.currentX-30, coordinate.currentY-16, coordinate.currentX+30, coordinate.currentY+5);

					Matrix matrix = new Matrix();
					matrix.reset();
					// The pointer image is rotated 270 degrees before being scaled into the 60 by
					// 21 rect.
					matrix.setRotate(270);
					mCircleBitmap = Bitmap.createBitmap(mCircleBitmap, 0,
							0, mCircleBitmap.getWidth(),mCircleBitmap.getHeight(),
							matrix, true);
					canvas.drawBitmap(mCircleBitmap, null, rect,
							null);
					String imgurl =devicebean.getimg();
					// A path whose file fails to decode draws no avatar; only a null path falls
					// back to the icon_3 resource.
					if (imgurl!=null) {
						Bitmap bmp=BitmapFactory.decodeFile(imgurl);
						if (bmp!=null) {
							Bitmap head = BitmapUtil.toRoundBitmap(bmp);
							rect = new Rect(coordinate.currentX-45, coordinate.currentY-108, coordinate.currentX+45, coordinate.currentY-18);
							canvas.drawBitmap(head, null, rect,
									null);
						}
					}else {
						mCircleBitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_3);
						Bitmap head = BitmapUtil.toRoundBitmap(mCircleBitmap);
						rect = new Rect(coordinate.currentX-45, coordinate.currentY-108, coordinate.currentX+45, coordinate.currentY-18);
						canvas.drawBitmap(head, null, rect,
								null);
					}
			}
		}
	}

	/**
	 * Empties the map for every instance; the next draw adds positions back for the devices in the
	 * list.
	 */
	public void clearAllDevice() {
		devicePositions.clear();
	}

	/**
	 * Must run before DrawLineBitmap, which reuses this paint and its size-25 text for the scale
	 * labels.
	 */
	public void initDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(4);
		mPaint.setTypeface(Typeface.SANS_SERIF); // Typeface object specifies the
													// font type
		mPaint.setTextSize(25);

	}

	// Screen redrawing
	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		initDraw(canvas);
		canvas.drawBitmap(
				radarBackground,
				null,
				new Rect(20, 5, getWidth() - 20,
						getHeight() - 5), null);
		DrawLineBitmap(canvas);
		// Devices are drawn last so the markers sit above the grid.
		DrawMyDevices(canvas);

	}

	// Screen touched
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false leaves every touch unconsumed, so it passes back to the parent views.
		return false;
	}

	/**
	 * With height 700 and distance 10, y = 700 + 20 - 20*10 = 520, since height/35 is integer
	 * division, and the stored y is 530. The marker's x ignores distance: it steps dp2px(40) per
	 * list index after a dp2px(20) offset.
	 */
	public void setPosition(int index, String deivceAddress, double distance) {
		int x = getWidth() - 20;
		int y = (int) (getHeight() + 20 -(  getHeight() /35 * distance));

		currentX = x;
		currentY = y;

		coordinates coordinate = new coordinates(DeviceConfiger.dp2px(40) * (index+1)+DeviceConfiger.dp2px(20), y+10);
		devicePositions.put(deivceAddress, coordinate);

	}

	/**
	 * Pixel point of one marker; its fields shadow the outer view's fields of the same names.
	 */
	class coordinates {
		int currentX;
		int currentY;

		public coordinates(int x, int y) {
			this.currentX = x;
			this.currentY = y;
		}

	}
}
