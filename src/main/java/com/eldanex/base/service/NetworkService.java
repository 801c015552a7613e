package com.eldanex.base.service;

import com.eldanex.base.xml.XMLObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Talks to the vendor cloud (accounts, verification codes, authentication, devices, updates) at
 * the address of the DOMAIN setting, and makes plain HTTP calls.
 */
public class NetworkService {
	/** Milliseconds a cloud call may take. */
	public static final int CLOUD_TIMEOUT = 30000;

	/** The last successful cloud authentication of each account id; LicenseService reads its licences. */
	private static final Map<Long, AuthenticationInfo> lastAuthentications = new ConcurrentHashMap<Long, AuthenticationInfo>();

	/**
	 * The cloud's base address from the DOMAIN setting (IEldanex.domaindefault when unset): https
	 * when the setting names no scheme, without a trailing slash.
	 */
	public static String getCloudURL() {
		String domain = EldanexProperties.getProperty(INetwork.DOMAIN, IEldanex.domaindefault).trim();
		if (domain.isEmpty()) domain = IEldanex.domaindefault;
		if (!domain.contains("://")) domain = "https://" + domain;
		while (domain.endsWith("/")) domain = domain.substring(0, domain.length() - 1);
		return domain;
	}

	/** The INSTALLTYPE setting, or null when it is unset or not an install type. */
	public static IEldanex.INSTALL_TYPE getInstallType() {
		try {
			return IEldanex.INSTALL_TYPE.valueOf(EldanexProperties.getProperty(IPreferences.INSTALLTYPE).trim().toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

	public static AuthenticationInfo authenticateUser(String userId, String password, ILicense.PRODUCT product) throws Exception {
		return authenticate(userId, password, product == null ? "" : product.name(), "desktop");
	}

	/** Authenticates on the cloud for a program part (context, e.g. "b6" for the web front end). */
	public static AuthenticationInfo authenticateToEldanex(String userId, String password, String context) throws Exception {
		return authenticate(userId, password, EldanexProperties.getProperty(ILicense.PROPS.PRODUCT.name(), ""), context);
	}

	private static AuthenticationInfo authenticate(String userId, String password, String product, String context) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("userid", userId);
		p.put("password", password);
		p.put("product", product);
		p.put("context", context);
		AuthenticationInfo ai = new AuthenticationInfo(userId, cloud("/cloud/auth", p));
		if (ai.isSuccess()) lastAuthentications.put(ai.getAccountId(), ai);
		LogService.log("cloud authentication " + ai, Level.INFO);
		return ai;
	}

	static AuthenticationInfo getLastAuthentication(long accountId) {
		return lastAuthentications.get(accountId);
	}

	/** Creates the cloud account; throws with the cloud's details when it refuses. */
	public static void createAccount(String userId, String password, String fname, String lname, String company,
			IEldanex.INSTALL_TYPE installType, IEldanex.CLIENT_TYPE clientType, ILicense.PRODUCT product) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("userid", userId);
		p.put("password", password);
		p.put("fname", fname);
		p.put("lname", lname);
		p.put("company", company);
		p.put("installtype", installType == null ? "" : installType.name());
		p.put("clienttype", clientType == null ? "" : clientType.name());
		p.put("product", product == null ? "" : product.name());
		check(cloud("/cloud/account", p));
	}

	/** Has the cloud mail a verification code to the e-mail; the code, or null when refused. */
	public static String createVerificationCode(String email) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("email", email);
		XMLObject xo = cloud("/cloud/code", p);
		return isSuccess(xo) ? xo.getNodeText("/code") : null;
	}

	/**
	 * Registers the device with the account: the cloud answers the device's PCFILE URL, or an XML
	 * document whose /details tells why not.
	 */
	public static String addDeviceOnServer(long accountId, String userId, String deviceName) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("accountid", Long.toString(accountId));
		p.put("userid", userId);
		p.put("devicename", deviceName);
		return post(getCloudURL() + "/cloud/device", new LinkedHashMap<String, String>(), p, CLOUD_TIMEOUT, INetwork.TRANSPORT.HUC);
	}

	/** The device id of a device name of a user: the same for the same pair. */
	public static String getDeviceIdFromUserId(String userId, String deviceName) {
		return UUID.nameUUIDFromBytes((userId + ":" + deviceName).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The cloud's latest release: /version, /name and /size of its package. */
	public static XMLObject getUpdateInfo() throws Exception {
		XMLObject xo = cloud("/cloud/update", new LinkedHashMap<String, String>());
		check(xo);
		return xo;
	}

	/** Downloads the cloud's update package to the file; the number of bytes written. */
	public static long downloadUpdate(File target, int timeoutMs) throws Exception {
		HttpURLConnection c = open(getCloudURL() + "/cloud/package", new LinkedHashMap<String, String>(), timeoutMs);
		try {
			status(c);
			target.getParentFile().mkdirs();
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				return in.transferTo(out);
			}
		} finally {
			c.disconnect();
		}
	}

	/** GETs the url with the params in its query; the answer's text. */
	public static String get(String url, Map<String, String> headers, Map<String, String> params, int timeoutMs, INetwork.TRANSPORT transport) throws Exception {
		String query = encode(params);
		HttpURLConnection c = open(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, headers, timeoutMs);
		try {
			return read(c);
		} finally {
			c.disconnect();
		}
	}

	/** POSTs the params as a form; the answer's text. */
	public static String post(String url, Map<String, String> headers, Map<String, String> params, int timeoutMs, INetwork.TRANSPORT transport) throws Exception {
		HttpURLConnection c = open(url, headers, timeoutMs);
		try {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(encode(params).getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} finally {
			c.disconnect();
		}
	}

	private static XMLObject cloud(String path, Map<String, String> params) throws Exception {
		return new XMLObject(post(getCloudURL() + path, new LinkedHashMap<String, String>(), params, CLOUD_TIMEOUT, INetwork.TRANSPORT.HUC));
	}

	private static boolean isSuccess(XMLObject xo) {
		String status = xo.getNodeText("/status");
		return status != null && status.trim().equalsIgnoreCase("success");
	}

	private static void check(XMLObject xo) throws Exception {
		if (!isSuccess(xo)) {
			String details = xo.getNodeText("/details");
			throw new Exception(details == null || details.isEmpty() ? "refused by the cloud" : details);
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers, int timeoutMs) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(timeoutMs);
		c.setReadTimeout(timeoutMs);
		c.setUseCaches(false);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
		}
		return c;
	}

	private static void status(HttpURLConnection c) throws IOException {
		int code = c.getResponseCode();
		if (code >= 400) throw new IOException("HTTP " + code + " from " + c.getURL());
	}

	private static String read(HttpURLConnection c) throws IOException {
		status(c);
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}

	/** The params as an application/x-www-form-urlencoded text; a null value is empty. */
	public static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) return "";
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
