package at.asit.cce.api.certstore;

import at.asit.cce.api.location.ILocation;

import java.util.HashSet;

/**
 * The Interface ICertificateStoreConfiguration.
 * 
 * Interface that provides functionality for the management of Certificate
 * configuration properties
 */
public interface ICertificateStoreConfiguration {
  
  /**
   * Gets the base location.
   *
   * @return the base location
   */
  public ILocation getBaseLocation(  );

  /**
   * Set the base location.
   *
   * @param baseLocation the base location
   */
  public void setBaseLocation( ILocation baseLocation );
  
  /**
   * Gets the all groups.
   *
   * @return the all groups
   */
  public HashSet<String> getAllGroups();

  /**
   * Adds the group.
   *
   * @param group the group
   */
  public void addGroup(String group);

  /**
   * Adds the groups.
   *
   * @param groups the groups
   */
  public void addGroups(HashSet<String> groups);

  /**
   * Removes the group.
   *
   * @param group the group
   */
  public void removeGroup(String group);

  /**
   * Removes the all groups.
   */
  public void removeAllGroups();

  /**
   * Group is member.
   *
   * @param group the group
   * @return true, if successful
   */
  public boolean groupIsMember(String group);

  /**
   * Sets the friendly name.
   *
   * @param friendlyName the new friendly name
   */
  public void setFriendlyName( String friendlyName );
  
  /**
   * Gets the friendly name.
   *
   * @return the friendly name
   */
  public String getFriendlyName( );
  
  /**
   * Gets the expanded.
   *
   * @return the expanded
   */
  public boolean getExpanded( );
  
  /**
   * Sets the expanded.
   *
   * @param expand the new expanded
   */
  public void setExpanded(boolean expand);
  
  /**
   * Gets the expanded.
   *
   * @param group the group
   * @return the expanded
   */
  public boolean getExpanded( String group );
  
  /**
   * Sets the expanded.
   *
   * @param group the group
   * @param expand the expand
   */
  public void setExpanded( String group, boolean expand);
  
  /**
   * Gets the category.
   *
   * @return the category
   */
  public String getCategory( );
  
  /**
   * Sets the category.
   *
   * @param category the new category
   */
  public void setCategory(String category);
}
