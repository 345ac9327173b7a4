/*
 * Single-row ORMLite table and Jackson type holding the hotspot data's last-updated timestamp as
 * an unparsed string. Jackson reads and writes it under the "last-updated" key, through either the
 * factory or the annotated accessors.
 */
package com.welravel.cloudwifi.hotspots;

import com.welravel.cloudwifi.json.JsonMapperMarker;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable(tableName = HotspotDBTimeStamp.TABLE_NAME)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HotspotDBTimeStamp implements Serializable, JsonMapperMarker {
    
    // change on schema
    static final int DATABASE_VERSION = 1;
    
	private static final long serialVersionUID = -7996846675684523456L;
	// table name
	static final String TABLE_NAME = "hotspotsdbtimestamp";

	/**
	 * Both constructors and the factory leave id at 0, so every instance addresses the same row.
	 */
	@DatabaseField(id = true, columnName = "_id")
	private long id;

	@DatabaseField
	private String timeStamp;

	/**
	 * Sets id to 0 explicitly, matching the long default the no-arg constructor relies on.
	 */
	HotspotDBTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
		this.id = 0;
	}

	/**
	 * Used by ORMLite and by the factory below; the timestamp is set afterwards.
	 */
	HotspotDBTimeStamp() {
	}

	@JsonCreator
	public static HotspotDBTimeStamp hotspotDBTimeStamp(
			@JsonProperty("last-updated") String timeStamp) {

		HotspotDBTimeStamp dbTimeStamp = new HotspotDBTimeStamp();
		dbTimeStamp.setTimeStamp(timeStamp);

		return dbTimeStamp;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("HotspotDBTimeStamp: ");
		sb.append("timeStamp: ").append(getTimeStamp());

		return sb.toString();
	}

	/**
	 * Both accessors carry the same JSON name as the factory parameter, so serialising and reading
	 * back use one key.
	 */
	@JsonProperty("last-updated")
	public String getTimeStamp() {
		return timeStamp;
	}

	@JsonProperty("last-updated")
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

}
