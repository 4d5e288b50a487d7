/*
 * Value holder for a payment result that converts to and from an Android Bundle using one shared
 * set of keys, so it can be passed wherever a Bundle travels. Numbers default to zero, and most
 * strings default to empty.
 */
package com.dalvevel.qc.base;

import android.os.Bundle;

public class PayCallBackBean {
	private int retCode = 0;
	private String orderId = "";
	private String productId = "";
	private String productName = "";
	private double productPrice = 0.00;
	private double productOrginalPrice = 0.00;
	private int count = 0;
	/**
	 * Left null by default, unlike the other strings.
	 */
	private String payDescription;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public double getProductOrginalPrice() {
		return productOrginalPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	/**
	 * The keys must match those in parseFormBundle exactly, or the round trip loses fields.
	 */
	public Bundle transToBundle() {
		Bundle retBundle = new Bundle();

		retBundle.putInt("retCode", this.retCode);
		retBundle.putString("orderId", this.orderId);
		retBundle.putString("productId", this.productId);
		retBundle.putString("productName", this.productName);
		retBundle.putDouble("productPrice", this.productPrice);
		retBundle.putDouble("productOrginalPrice", this.productOrginalPrice);
		retBundle.putInt("count", this.count);
		retBundle.putString("payDescription", this.payDescription);

		return retBundle;
	}

	/**
	 * Missing keys read as 0 for numbers and null for strings, so a parsed bean can hold null
	 * strings even though the fields default to "".
	 */
	public static PayCallBackBean parseFormBundle(Bundle bundle) {
		PayCallBackBean retBean = new PayCallBackBean();

		retBean.setRetCode(bundle.getInt("retCode"));
		retBean.setOrderId(bundle.getString("orderId"));
		retBean.setProductId(bundle.getString("productId"));
		retBean.setProductName(bundle.getString("productName"));
		retBean.setProductPrice(bundle.getDouble("productPrice"));
		retBean.setProductOrginalPrice(bundle.getDouble("productOrginalPrice"));
		retBean.setCount(bundle.getInt("count"));
		retBean.setPayDescription(bundle.getString("payDescription"));

		return retBean;
	}
}
