/*
 * Forms a tree of named models with parent links, used by the viewers and by the drag-and-drop
 * transfer. Children are held in two levels of maps, first by the child's exact class name and
 * then by its name, so a name need be unique only among children of the same class. Add, remove,
 * rename and expand calls take a flag that also forwards the change to protected hook methods;
 * here these do nothing or report success, and subclasses can override them. Lookups walk up
 * through parents or down recursively, and most public methods synchronize on the model they are
 * called on.
 */
package at.asit.cce.gui.presenter.managers.common.model.basic;

import at.asit.cce.gui.presenter.managers.common.model.filter.IModelFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BasicModel implements Serializable {

    private static final long serialVersionUID = 5714246197083444002L;

    /**
     * Outer key is the child's getClass().getName(), inner key its current name. A subclass
     * instance is filed under its own class name, not under a superclass's.
     */
    protected HashMap<String, HashMap<String, BasicModel>> children;

    /**
     * Set by addChild and cleared by the remove methods. Being serialized, it makes a serialized
     * node carry its ancestors as well.
     */
    protected BasicModel parent;

    protected String name;

    /**
     * Transient, so it is null in a deserialized model; clone re-creates it before logging.
     */
    protected transient Logger logger;

    /**
     * When true, addChild gives a clashing child a numeric suffix. When false, the new child
     * replaces the existing one of the same class and name.
     */
    protected boolean multipleObjectsWithSameName = true;
    protected boolean expanded;

    public BasicModel() {
	// The name stays the full class name unless the named constructor receives a non-null name.
	this.name = this.getClass().getName();
	this.expanded = false;
	this.children = new HashMap<String, HashMap<String, BasicModel>>();
	this.logger = Logger.getLogger(this.getClass().getName());
    }

    public BasicModel(String name) {
	this();
	if (name != null)
	    this.name = name;
    }

    /**
     * Needs a no-argument constructor that the runtime class can reach; on failure it logs and
     * returns null. Name and expanded state are copied and children are cloned recursively, with
     * hooks off throughout. The copy points to the same parent object but is not entered in that
     * parent's children map.
     */
    public BasicModel clone() {
	BasicModel newModel = null;
	try {
	    newModel = this.getClass().newInstance();
	    // Runs before setParent, so the copy has no parent yet and setName touches no children
	    // map.
	    newModel.setName(this.name, false);
	    newModel.setExpanded(this.expanded, false);
	    newModel.setParent(this.getParent());

	    Vector<BasicModel> theChildren = this.getChildren();
	    for (BasicModel child : theChildren) {
		newModel.addChild(child.clone(), false);
	    }
	} catch (InstantiationException e) {
	    if (this.logger == null)
		this.logger = Logger.getLogger(this.getClass());
	    this.logger.error("cannot create clone of object: " + this.name, e); //$NON-NLS-1$
	} catch (IllegalAccessException e) {
	    if (this.logger == null)
		this.logger = Logger.getLogger(this.getClass());
	    this.logger.error("cannot create clone of object: " + this.name, e); //$NON-NLS-1$
	}
	return newModel;
    }

    /**
     * Walks pre-order: this model first if accepted, then each child's subtree. Sibling order
     * follows HashMap iteration, so it is not defined.
     */
    public synchronized Vector<BasicModel> findChildrenModels(IModelFilter modelFilter) {
	Vector<BasicModel> matchingChildren = new Vector<BasicModel>();
	if (modelFilter.accept(this)) {
	    matchingChildren.add(this);
	}
	Vector<BasicModel> theChildren = this.getChildren();
	for (BasicModel child : theChildren) {
	    matchingChildren.addAll(child.findChildrenModels(modelFilter));
	}
	return matchingChildren;
    }

    /**
     * Without the flag, returns true once the child is stored. With the flag, it returns the
     * hook's result, but the child stays in the map even when the hook returns false.
     */
    public synchronized boolean addChild(BasicModel model, boolean addToUnderlyingModel) {

	boolean addedToGui = false;

	HashMap<String, BasicModel> childrenMap = this.children.get(model.getClass().getName());
	if (childrenMap == null) {
	    childrenMap = new HashMap<String, BasicModel>();
	    this.children.put(model.getClass().getName(), childrenMap);
	}
	BasicModel existingModel = childrenMap.get(model.getName());
	if (this.multipleObjectsWithSameName) {
	    if (existingModel != null) {
		// Search for a free subname
		boolean inserted = false;
		// The suffix starts at 2 and grows past taken names. With "cert" and "cert 2" already
		// present among children of the same class, a new "cert" becomes "cert 3".
		int counter = 2;
		String name = model.getName();
		while (!inserted) {
		    String newName = name + " " + counter; //$NON-NLS-1$
		    if (childrenMap.get(newName) == null) {
			inserted = true;
		    } else {
			counter++;
		    }
		}
		model.setName(name + " " + counter, false); //$NON-NLS-1$
	    }
	    model.setParent(this);
	    childrenMap.put(model.getName(), model);
	    model.setParent(this);
	    addedToGui = true;
	} else {
	    if (existingModel != null) {
		// Replace existing Model with the new model
		this.logger.debug("Existing model found, replacing"); //$NON-NLS-1$
		childrenMap.remove(model.getName());
		childrenMap.put(model.getName(), model);
		model.setParent(this);
		addedToGui = true;
	    } else {
		childrenMap.put(model.getName(), model);
		model.setParent(this);
		addedToGui = true;
	    }
	}
	if (addToUnderlyingModel) {
	    if (this.addToUnderlyingObject(model) && addedToGui) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return addedToGui;
	}
    }

    /**
     * Returns a new vector, so changing it does not change the tree. Order follows HashMap
     * iteration.
     */
    public synchronized Vector<BasicModel> getChildren() {
	Vector<BasicModel> basicModels = new Vector<BasicModel>();
	for (HashMap<String, BasicModel> childrenMap : children.values()) {
	    basicModels.addAll(childrenMap.values());
	}
	return basicModels;
    }

    /**
     * Matches the exact class only; subclass instances sit under their own key and are left out.
     * Returns an empty vector when none exist.
     */
    public synchronized Vector<BasicModel> getChildren(Class<? extends BasicModel> type) {
	String className = type.getName();
	Vector<BasicModel> basicModels = new Vector<BasicModel>();
	HashMap<String, BasicModel> childrenMap = children.get(className);
	if (childrenMap == null) {
	    return new Vector<BasicModel>();
	}
	basicModels.addAll(childrenMap.values());
	return basicModels;
    }

    /**
     * Gets a child model with the corresponding name and class
     * 
     * @param name
     *            of the child which is requested
     * @param type
     *            of the child which is requested
     * @return the child BasicModel or null if it doesn't exist
     */
    public synchronized BasicModel getChildWithName(String name, Class<? extends BasicModel> type) {
	String className = type.getName();
	HashMap<String, BasicModel> childrenMap = children.get(className);
	if (childrenMap != null) {
	    return childrenMap.get(name);
	}
	return null;
    }

    public synchronized BasicModel getParent() {
	return this.parent;
    }

    /**
     * Follows parent links recursively; a model without a parent is its own root.
     */
    public synchronized BasicModel getRoot() {
	BasicModel parent = this.getParent();
	if (parent == null) {
	    return this;
	} else {
	    return parent.getRoot();
	}
    }

    public synchronized boolean hasChildren() {
	if (this.getChildren().size() != 0) {
	    return true;
	}
	return false;
    }

    public synchronized boolean isRoot() {
	if (this.getParent() == null) {
	    return true;
	}
	return false;
    }

    /**
     * For each child, runs the removal hook if asked and clears its parent link. It then drops
     * every child at once by replacing the outer map.
     */
    public synchronized void removeAllChildren(boolean removeFromUnderlyingModel) {
	for (HashMap<String, BasicModel> children : this.children.values()) {
	    for (BasicModel model : children.values()) {
		if (removeFromUnderlyingModel) {
		    this.removeFromUnderlyingObject(model);
		}
		model.setParent(null);
	    }
	    children = new HashMap<String, BasicModel>();
	}
	this.children = new HashMap<String, HashMap<String, BasicModel>>();
    }

    public synchronized void removeChild(BasicModel model, boolean removeFromUnderlyingModel) {
	HashMap<String, BasicModel> childrenMap = children.get(model.getClass().getName());
	if (childrenMap == null) {
	    return;
	}

	// Membership is tested with equals over the values, but removal uses the model's current name
	// as the key. A model that is not a child leaves the map unchanged.
	if (childrenMap.values().contains(model)) {
	    if (removeFromUnderlyingModel) {
		this.removeFromUnderlyingObject(model);
	    }
	    childrenMap.remove(model.getName());
	    model.setParent(null);
	}
    }

    /**
     * The id is the child's name key inside the map for the given class.
     */
    public synchronized void removeChild(String id, Class<? extends BasicModel> type, boolean underlyingModelRemove) {
	HashMap<String, BasicModel> childrenMap = children.get(type.getName());
	if ((childrenMap == null) || (childrenMap.get(id) == null)) {
	    return;
	}
	BasicModel removedModel = childrenMap.remove(id);
	if (underlyingModelRemove) {
	    this.removeFromUnderlyingObject(removedModel);
	}
	removedModel.setParent(null);

    }

    public synchronized void setParent(BasicModel model) {
	this.parent = model;
    }

    public synchronized String getName() {
	return this.name;
    }

    /**
     * Renames this model and updates its entry in the children map of the
     * parent.
     * 
     * @param name
     *            the new name
     * @param changeInUnderlyingObject
     *            whether the underlying object is renamed as well
     */
    public synchronized void setName(String name, boolean changeInUnderlyingObject) {
	if (changeInUnderlyingObject) {
	    this.setNameOfUnderlyingObject(name);
	}
	// Needs the parent's map for this class, which exists when the model was added through
	// addChild. A sibling of the same class already under the new name is overwritten in that map.
	BasicModel parent = this.getParent();
	if (parent != null) {
	    // Change the value in the children map
	    HashMap<String, BasicModel> childrenMap = parent.children.get(this.getClass().getName());
	    // Uses the old name, so it must run before this.name is changed below.
	    childrenMap.remove(this.getName());
	    childrenMap.put(name, this);
	}
	this.name = name;
    }

    public synchronized boolean isChild(BasicModel model) {
	HashMap<String, BasicModel> childrenMap = children.get(model.getClass().getName());
	if (childrenMap != null) {
	    return childrenMap.values().contains(model);
	}
	return false;
    }

    /**
     * Checks if a child model with the corresponding name and class exists
     * 
     * @param name
     *            of the child which is requested
     * @param type
     *            of the child which is requested
     * @return true if such a child exists, false otherwise
     */
    public synchronized boolean isChild(String name, Class<? extends BasicModel> type) {
	HashMap<String, BasicModel> childrenMap = children.get(type.getName());
	if (childrenMap != null) {
	    if (childrenMap.get(name) != null) {
		return true;
	    } else {
		return false;
	    }
	}
	return false;
    }

    /**
     * Compares classes with ==, so a subclass does not match. Returns null once a model without a
     * parent is passed.
     */
    public synchronized BasicModel getParentWithExactInstance(Class<? extends BasicModel> instance, boolean includeThis) {
	BasicModel parentModel = null;
	if (includeThis) {
	    parentModel = this;
	} else {
	    parentModel = this.getParent();
	}
	if (parentModel != null) {
	    if (parentModel.getClass() == instance) {
		return parentModel;
	    } else {
		return parentModel.getParentWithExactInstance(instance, false);
	    }
	} else {
	    return null;
	}
    }

    /**
     * Uses isInstance, so a subclass of the requested type matches. Any Throwable is logged and
     * yields null.
     */
    public synchronized BasicModel getParentWithParentInstance(Class<? extends BasicModel> instance, boolean includeThis) {
	BasicModel parentModel = null;

	if (includeThis) {
	    parentModel = this;
	} else {
	    parentModel = this.getParent();
	}

	if (parentModel != null) {
	    try {
		if (instance.isInstance(parentModel)) {
		    return parentModel;
		} else {
		    return parentModel.getParentWithParentInstance(instance, false);
		}
	    } catch (Throwable e) {
		this.logger.error(e);
		return null;
	    }
	} else {
	    return null;
	}
    }

    /**
     * With first true, the descent stops below a matching model but still searches its siblings'
     * subtrees. The result therefore holds the topmost match on each branch, not a single model.
     */
    public synchronized Vector<BasicModel> getChildrenWithExactInstance(Class<? extends BasicModel> instance, boolean first) {
	Vector<BasicModel> matchingChildren = new Vector<BasicModel>();
	try {
	    if (this.getClass() == instance) {
		matchingChildren.add(this);
	    }

	    if (first && matchingChildren.size() > 0) {
		return matchingChildren;
	    }

	    Vector<BasicModel> theChildren = this.getChildren();
	    for (BasicModel child : theChildren) {
		matchingChildren.addAll(child.getChildrenWithExactInstance(instance, first));
	    }
	    return matchingChildren;
	} catch (Throwable e) {
	    this.logger.error(e);
	    return matchingChildren;
	}
    }

    public synchronized Vector<BasicModel> getChildrenWithParentInstance(Class<? extends BasicModel> instance, boolean first) {
	Vector<BasicModel> matchingChildren = new Vector<BasicModel>();
	try {
	    if (instance.isInstance(this)) {
		matchingChildren.add(this);
	    }

	    if (first && matchingChildren.size() > 0) {
		return matchingChildren;
	    }

	    Vector<BasicModel> theChildren = this.getChildren();
	    for (BasicModel child : theChildren) {
		matchingChildren.addAll(child.getChildrenWithParentInstance(instance, first));
	    }
	    return matchingChildren;
	} catch (Throwable e) {
	    this.logger.error(e);
	    return matchingChildren;
	}
    }

    /**
     * Compares every ancestor with equals; a model is never its own ancestor.
     */
    public synchronized boolean isAncestor(BasicModel model) {
	BasicModel parent = this.getParent();
	if (parent == null) {
	    return false;
	} else if (parent.equals(model)) {
	    return true;
	} else {
	    return parent.isAncestor(model);
	}
    }

    /**
     * The parent must not be null; on a root, getParent() returns null and this call throws
     * NullPointerException.
     */
    public synchronized void removeThis(boolean underlyingModelRemove) {
	this.getParent().removeChild(this, underlyingModelRemove);
	this.setParent(null);
    }

    public synchronized boolean getExpanded() {
	return this.expanded;
    }

    public synchronized void setExpanded(boolean expanded, boolean chageInUnderLyingObject) {
	this.expanded = expanded;
	if (chageInUnderLyingObject) {
	    this.setExpandedStateOfUnderlyingObject(expanded);
	}
    }

    /**
     * This hook and the three below it are what the flags on addChild, removeChild,
     * removeAllChildren, setName and setExpanded trigger. Here they do nothing or return true.
     */
    protected boolean addToUnderlyingObject(BasicModel model) {
	return true;
    }

    protected boolean removeFromUnderlyingObject(BasicModel model) {
	return true;
    }

    protected void setNameOfUnderlyingObject(String name) {
    }

    protected void setExpandedStateOfUnderlyingObject(boolean expanded) {
    }
}
