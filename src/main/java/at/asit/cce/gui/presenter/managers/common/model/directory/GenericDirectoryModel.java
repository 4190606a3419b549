/*
 * Base class for directory-like tree nodes whose only logic builds a node's path below its top
 * directory level, so subclasses can address themselves by a slash-separated name.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.util.Utils;

import java.util.Vector;

public abstract class GenericDirectoryModel extends BasicModel {
	private static final long serialVersionUID = -7363783566367721841L;

    public GenericDirectoryModel() {
	}
    
	public GenericDirectoryModel(String name) {
		super(name);
	}

    /**
     * Example: Root (not a directory) > store S > group A > group B. For B the walk adds A, then
     * stops at S because Root is not a directory, and B is appended, so [A, B] is passed to Utils
     * with the '/' separator. For A the result is "A" and for S it is "". An ancestor with an
     * empty name ends the walk.
     */
    public String getFullName() {
		Vector<String> locationVector = new Vector<String>();
		BasicModel parent = this.getParent();
		while (null != parent) {
			if (parent instanceof GenericDirectoryModel) {
				if (parent.getParent() instanceof GenericDirectoryModel) {
					String name = parent.getName();
					if (!name.equals("")) {
						locationVector.insertElementAt(parent.getName(), 0);
						parent = parent.getParent();
					}
					else {
						parent = null;
					}
				}
				else {
					parent = null;
				}
			}
			else {
				parent = null;
			}
		}
		
		Vector<String> correctLocation = new Vector<String>();
		for (String location : locationVector) {
			correctLocation.add(location);
		}
		
		if (null != this.getParent()) {
			if (this.getParent() instanceof GenericDirectoryModel) {
				if (this.getParent().getParent() instanceof GenericDirectoryModel) {
					correctLocation.add(this.getName());
					String directorySeperator = "/";
					String locationString = Utils.convertStringArrayToString(correctLocation, directorySeperator);
					return locationString;
				}
				else {
					return this.getName();
				}
			}
			else {
				return "";
			}
		}
		else {
			return "";
		}
	}
}
