package at.asit.cce.api.certstore.xmldirectorycertstore;

import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.location.ILocation;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLCertificateStoreConfiguration implements ICertificateStoreConfiguration {
	/**
	 * Values for the type field; a new configuration starts as the in-memory kind.
	 */
	public static final int MEMORY_CERTIFICATE_STORE = 0;
	public static final int PHYSICAL_CERTIFICATE_STORE = 1;
	protected ILocation certificateStoreLocation;

	/**
	 * Initial setting for the certificate store type: in memory
	 */
	protected int type = MEMORY_CERTIFICATE_STORE;
	protected Document document;
	protected Element certificateStoreConfigurationElement = null;
	protected Logger logger;
	protected String category;

	/**
	 * This must be called before any other DOM-based method. All lookups are relative to the first
	 * CertificateStoreConfiguration element, and new nodes are created with this document.
	 */
	public void setConfigurationElement(Document certificateStoreDocument) {
		this.document = certificateStoreDocument;
		certificateStoreConfigurationElement = (Element) certificateStoreDocument.getElementsByTagName("CertificateStoreConfiguration").item(0);
	}

	@Override
        public ILocation getBaseLocation() {
		return certificateStoreLocation;
	}

	@Override
        public void setBaseLocation(ILocation certificateStoreLocation) {
		this.certificateStoreLocation = certificateStoreLocation;
	}

	/**
	 * Get the element at the subtree beneath certificateStoreConfigurationElement
	 * with given tag
	 * 
	 * @param tag The name of the XML element to retrieve
	 * @return The first element with the given tag
	 */
	protected Element getElementNode(String tag) {
		// This returns the first match in document order anywhere below the configuration element,
		// not only among its direct children.
		return (Element) certificateStoreConfigurationElement.getElementsByTagName(tag).item(0);
	}

        /** Get the text node of an XML element (specified by tag). The element
         * has to have text as its child node.
	 *
	 * @param tag The name of the XML element
	 * @return The text node as child of the element with the given tag
	 */
	protected Text getTextNode(String tag) {
		// The element's first child must be a Text node, so the setters can only change text that
		// already exists; they never create it.
		return (Text) certificateStoreConfigurationElement.getElementsByTagName(tag).item(0).getFirstChild();
	}

	@Override
        public String getFriendlyName() {
		Text friendlyNameText = getTextNode("FriendlyName");
		return friendlyNameText.getData();
	}

	@Override
        public void setFriendlyName(String friendlyName) {
		Text friendlyNameText = getTextNode("FriendlyName");
		friendlyNameText.setData(friendlyName);
	}

	public String getGroupSeperator() {
		Text groupSeperatorText = getTextNode("GroupSeperator");
		return groupSeperatorText.getData();
	}

	public void setGroupSeperator(String seperator) {
		Text groupSeperatorText = getTextNode("GroupSeperator");
		groupSeperatorText.setData(seperator);
	}

        @Override
        public void addGroup(String group) {
                // get the groupInformation element
                Element groupInformationElement = (Element) certificateStoreConfigurationElement
                                .getElementsByTagName("GroupInformation").item(0);

                // if the group wasn't already a member, setup a Group element for it
                Node groupNode = getGroupElement(group);
                // Name matching is exact and case-sensitive, so adding an existing name changes
                // nothing. A new group starts out expanded.
                if (groupNode == null) {
                        // create the Group element
                        Element groupElement = document.createElement("Group");

                        // append the groupElement to groupInformationElement
                        groupInformationElement.appendChild(groupElement);

                        // create the GroupName element
                        Element groupNameElement = document.createElement("GroupName");

                        // append the group name text to groupNameElement
                        Text groupNameText = document.createTextNode(group);
                        groupNameElement.appendChild(groupNameText);

                        // append the Groupname element to the Group element
                        groupElement.appendChild(groupNameElement);

                        // create the expanded element
                        Element expandedElement = document.createElement("Expanded");

                        // append the text "true" to expandedElement
                        Text expandedText = document.createTextNode("true");
                        expandedElement.appendChild(expandedText);

                        // append the expanded element to the group element
                        groupElement.appendChild(expandedElement);
                }
        }

	@Override
        public void addGroups(HashSet<String> groupsToBeAdded) {
                // HashSet iteration order is unspecified, so the order of the new Group elements
                // in the document can vary between runs.
                Iterator<String> groupIterator = groupsToBeAdded.iterator();
                while (groupIterator.hasNext()) {
                        String group = groupIterator.next();
                        addGroup(group);
                }
        }

        /**
         * Get the Group element with the given group name.
         * @param group the name of the group
         * @return the Group element, or null if there is none
         */
        public Node getGroupElement(String group) {
                // get the list of group elements
                NodeList groupNodeList = certificateStoreConfigurationElement.getElementsByTagName("Group");
                // walk through the node list until the desired group-name is found
                for (int i = 0;i < groupNodeList.getLength();i++) {
                        Element groupElement = (Element)groupNodeList.item(i);
                        // Group children are read by position: GroupName must be the first child
                        // node and Expanded the second, with no whitespace or other text nodes
                        // between them. addGroup appends them in exactly this order.
                        Element groupNameElement = (Element)groupElement.getChildNodes().item(0);
                        Text groupNameText = (Text)groupNameElement.getFirstChild();
                        if (group.equals(groupNameText.getData())){
                            return groupElement;
                        }
                }
                return null;
        }

        /**
         * Get the names of all groups in the configuration.
         * @return the set of non-empty group names
         */
        @Override
        public HashSet<String> getAllGroups(){
                // get the list of group elements
                NodeList groupNodeList = certificateStoreConfigurationElement.getElementsByTagName("Group");
                HashSet<String> groups = new HashSet<String>();
                if (groupNodeList==null) {
                        return groups; // the list of groups is empty no node elements of type "Group"
                        // exists in the certificatestore configuration
                }else {
                        // walk through the node list
                        for (int i = 0;i < groupNodeList.getLength();i++) {
                                Element groupElement = (Element)groupNodeList.item(i);
                                // get the node content
                                Element groupNameElement = (Element)groupElement.getElementsByTagName("GroupName").item(0);
                                Text groupNameText = (Text)groupNameElement.getFirstChild();
                                // get the desired information and add it to the group-hashset
                                if ((groupNameText != null)&&(!("".equals(groupNameText.getData())))){
                                        groups.add(groupNameText.getData());
                                }
                        }
                }
                return groups;
        }

        @Override
        public boolean groupIsMember(String group){
                // The set is rebuilt from the DOM on every call, so the answer always matches the
                // current document.
                HashSet<String> groups = getAllGroups();
                return groups.contains(group);
        }

        @Override
        public void removeAllGroups() {
                // get the Group-Information element
                Element groupInformation = (Element) certificateStoreConfigurationElement.getElementsByTagName("GroupInformation").item(0);
                // GroupInformation must be a direct child of the configuration element. The new
                // one is appended last, so it can end up in a different position among its
                // siblings than the removed one.
                certificateStoreConfigurationElement.removeChild(groupInformation);
                // create it new
                groupInformation = document.createElement("GroupInformation");
                //add it again to the document
                certificateStoreConfigurationElement.appendChild(groupInformation);
        }

        @Override
        public void removeGroup(String group){
                Node groupElement = getGroupElement(group);
                if (groupElement != null){
                        // get the Group-Information element
                        Element groupInformation = (Element) certificateStoreConfigurationElement.getElementsByTagName("GroupInformation").item(0);
                        // The Group must be a direct child of the first GroupInformation element.
                        groupInformation.removeChild(groupElement);
                }
        }

        @Override
        public boolean getExpanded() {
                // get the first Expanded element
                Element expandedElement = (Element) certificateStoreConfigurationElement.getElementsByTagName("Expanded").item(0);
                Text expandedText = (Text) expandedElement.getFirstChild();
                if ("true".equals(expandedText.getData())) {
                        return true;
                }else{
                        if ("false".equals(expandedText.getData())) {
                                return false;
                        }
                        // Any text other than "true" reads as not expanded.
                        return false;
                }
        }

        @Override
        public void setExpanded(boolean expanded) {
                // get the first Expanded element
                Element expandedElement = (Element) certificateStoreConfigurationElement.getElementsByTagName("Expanded").item(0);
                Text expandedText = (Text) expandedElement.getFirstChild();
                if  (expanded){
                        expandedText.setData("true");
                } else {
                        expandedText.setData("false");
                }
        }

        /**
         * Get the group-specific expanded setting
         * @param group the name of the group
         * @return the expanded status of the group specified by group
         */
        @Override
        public boolean getExpanded(String group) {
                // get the list of group elements
                NodeList groupNodeList = certificateStoreConfigurationElement.getElementsByTagName("Group");
                // walk through the node list until the desired group-name is found
                for (int i = 0;i < groupNodeList.getLength();i++) {
                        Element groupElement = (Element)groupNodeList.item(i);
                        Element groupNameElement = (Element)groupElement.getChildNodes().item(0);
                        Text groupNameText = (Text)groupNameElement.getFirstChild();
                        if (group.equals(groupNameText.getData())){
                            // the right group-name was found, so get the expanded flag
                            Element expandedElement = (Element) groupElement.getChildNodes().item(1);
                            Text expandedText = (Text) expandedElement.getFirstChild();
                            if ("true".equals(expandedText.getData())) {
                                return true;
                            }else{
                                if ("false".equals(expandedText.getData())) {
                                    return false;
                                }
                            }
                        }
                }
                // An unknown group, or a flag holding anything other than "true" or "false", reads
                // as not expanded.
                return false;
        }

        @Override
        public void setExpanded(String group, boolean expanded) {
                // get the list of group elements
                NodeList groupNodeList = certificateStoreConfigurationElement.getElementsByTagName("Group");
                // walk through the node list until the desired group-name is found
                for (int i = 0;i < groupNodeList.getLength();i++) {
                        Element groupElement = (Element)groupNodeList.item(i);
                        Element groupNameElement = (Element)groupElement.getChildNodes().item(0);
                        Text groupNameText = (Text)groupNameElement.getFirstChild();
                        // The loop does not stop at the first match, so every Group with this name
                        // gets the new flag.
                        if (group.equals(groupNameText.getData())){
                            // the right group-name was found, so get the expanded flag
                            Element expandedElement = (Element) groupElement.getChildNodes().item(1);
                            Text expandedText = (Text) expandedElement.getFirstChild();
                            if  (expanded){
                                    expandedText.setData("true");
                            } else {
                                    expandedText.setData("false");
                            }
                        }
                }
        }

	@Override
        public String toString() {
		return "";
	}

        @Override
        public String getCategory() {
            return category;
        }

        @Override
        public void setCategory(String category) {
            this.category=category;
        }
}
