package com.eldanex.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An item of any kind (a file, a folder, a menu entry) as a map of named properties. Its name,
 * type, path, URI and UID are properties too, under the {@link PROPS} names. Some property names
 * may be marked hidden or read-only for the forms that show the item.
 */
@SuppressWarnings("serial")
public class ItemBean implements Serializable {

	/** The names of the properties the components set and read. */
	public static enum PROPS {
		NAME, TYPE, PATH, URI, UID, SIZE, CREATED, LASTMODIFIED, OWNER, LASTMODIFIEDBY
	}

	private Map<String, Object> properties = new HashMap<String, Object>();

	private Collection<String> hiddenProperties;

	private Collection<String> readOnlyProperties;

	public ItemBean() {
	}

	public ItemBean(String name, String type) {
		setProperty(PROPS.NAME.name(), name);
		setProperty(PROPS.TYPE.name(), type);
	}

	/** The live map of the properties. */
	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/** A null value is kept under the name. */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public String getName() {
		return getString(PROPS.NAME);
	}

	public String getType() {
		return getString(PROPS.TYPE);
	}

	public String getPath() {
		return getString(PROPS.PATH);
	}

	public String getURI() {
		return getString(PROPS.URI);
	}

	public void setURI(String uri) {
		setProperty(PROPS.URI.name(), uri);
	}

	public String getUID() {
		return getString(PROPS.UID);
	}

	/** Gives the item a new unique id. */
	public void createUID() {
		setProperty(PROPS.UID.name(), Unique.getUnique());
	}

	public boolean isPropertyHidden(String name) {
		return hiddenProperties != null && hiddenProperties.contains(name);
	}

	public boolean isPropertyReadOnly(String name) {
		return readOnlyProperties != null && readOnlyProperties.contains(name);
	}

	public void setHiddenProperties(Collection<String> names) {
		hiddenProperties = names;
	}

	public void setReadOnlyProps(Collection<String> names) {
		readOnlyProperties = names;
	}

	private String getString(PROPS prop) {
		Object value = properties.get(prop.name());
		return value == null ? null : value.toString();
	}
}
