package com.eldanex.base.service;

/**
 * Names read from the licences of a cloud authentication.
 */
public interface ILicense {
	public enum PRODUCT { ELDANEX_PRIVATECLOUD, ELDANEX_ONPREM }

	/** Keys of one licence. */
	public enum PROPS { NAME, CATEGORY, PRODUCT, FEATURE, ALLOWED }

	public enum APPS_LICENSE { Users }

	public enum FEATURES_LICENSE_PRIVATECLOUD { PrivateCloud_Clients, PrivateCloud_Clients_Used }
}
