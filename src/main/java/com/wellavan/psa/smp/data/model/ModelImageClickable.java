/*
 * Clickable image model: the constructor has the DAL fill this instance from the equipment id,
 * then fill its zones. Each zone is a rectangle tested by isInZone.
 */
package com.wellavan.psa.smp.data.model;

import android.util.Log;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class ModelImageClickable {
	public String id;
	public ArrayList<ZoneClickable> zones = new ArrayList<ZoneClickable>();
	public String text;
	public String pathimage;

	public class ZoneClickable {
		int x;
		int y;
		int width;
		int height;
		public String equipementId;

		/**
		 * Multiplies the click by ratio before testing strict bounds, so edges do not count. For a
		 * zone with x 10 and width 20, a click at 6 with ratio 2 becomes 12, which is inside.
		 */
		public boolean isInZone(int clickX, int clickY, int ratio) {
			Log.d("TEST", "x : " + x + "\ny : " + y + "\nwidth : " + width + "\nheight : " + height + "\nclickX : " + clickX + "\nclickY : " + clickY);
			double rclickX = (double) clickX * ratio;
			double rclickY = (double) clickY * ratio;
			return rclickX > x && rclickX < x + width && rclickY > y && rclickY < y + height;
		}

		/**
		 * Same strict bounds test with no scaling, so a click exactly on an edge is outside.
		 */
		public boolean isInZone(int clickX, int clickY) {
			return clickX > x && clickX < x + width && clickY > y && clickY < y + height;
		}
	}

	public ModelImageClickable(String id) {
		DataPackage.dal.getZoneFromEqId(id, this);
		DataPackage.dal.peupleListZoneClick(this);
	}

	/**
	 * Arguments come in the order width then height, though height is assigned first.
	 */
	public void addzone(int x, int y, int w, int h, String eq) {
		ZoneClickable z = new ZoneClickable();
		z.x = x;
		z.y = y;
		z.height = h;
		z.width = w;
		z.equipementId = eq;
		zones.add(z);
	}
}
