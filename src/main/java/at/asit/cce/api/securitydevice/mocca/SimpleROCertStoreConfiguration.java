/*
 * A read-only certificate store configuration with a single root group "/". Group edits and the
 * base location are ignored, while the expanded flag, friendly name and category are stored
 * values.
 */
package at.asit.cce.api.securitydevice.mocca;

import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.location.ILocation;

import java.util.HashSet;

public class SimpleROCertStoreConfiguration implements
										ICertificateStoreConfiguration {
	
	/**
	 * Holds only "/" from the constructor; the group methods never change it, so getAllGroups
	 * returns this one-element set.
	 */
	protected HashSet<String> groups = new HashSet<String>();
	protected boolean expanded;
	protected String friendlyName;
	protected String category;

	public SimpleROCertStoreConfiguration() {
		super();
		this.groups.add("/");
		this.expanded = true;
	}

	/**
	 * Group changes are ignored, so the set keeps its single root entry.
	 */
	@Override
	public void addGroup(String groupPathAndOID) {
	}

	@Override
	public void addGroups(HashSet<String> groups) {
	}

	@Override
	public HashSet<String> getAllGroups() {
		return this.groups;
	}

	@Override
	public ILocation getBaseLocation() {
		// No base location is kept and setBaseLocation discards its argument, so this is always
		// null.
		return null;
	}

	@Override
	public boolean getExpanded() {
		return this.expanded;
	}

	/**
	 * The group argument is ignored; every group shares one expanded flag, so setExpanded for any
	 * group changes all of them.
	 */
	@Override
	public boolean getExpanded(String group) {
		return this.expanded;
	}

	@Override
	public String getFriendlyName() {
		return this.friendlyName;
	}

	@Override
	public boolean groupIsMember(String groupPathAndOID) {
		// Only the root path counts as a member, matching the single entry in groups; null gives
		// false.
		if ("/".equals(groupPathAndOID))
			return true;
		return false;
	}

	@Override
	public void removeAllGroups() {
	}

	@Override
	public void removeGroup(String groupPathAndOID) {
	}

	@Override
	public void setBaseLocation(ILocation location) {
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void setExpanded(String group, boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
	
	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

}
