package at.asit.cce.api.certstore.ldap;

/**
 * Connection data of one LDAP server: host, port and an additional search filter ("NONE" for
 * none).
 */
public class LdapParameters {
	protected String host;
	protected int port;
	protected String filter;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Key of this server, e.g. "ldap.example 389". It names the server's group, so it holds no ':'
	 * or ',', the separators of the friendly names in StandardCertificateStoreProperties.
	 */
	public String getHostAndPort() {
		return host + " " + port;
	}

	/**
	 * Location as stored in the configuration, "host:port:filter" with ',' written as ';'.
	 */
	public String getLocation() {
		return (host + ":" + port + ":" + filter).replace(",", ";");
	}
}
