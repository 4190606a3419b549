// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc;

public class PINSpec {
}
