package at.asit.cce.gui.controller.commands.manager;

/**
 * Command which is used to parse external certificate files.
 *
 */
public class ParseCertificateFilesCommand extends ParseFilesCommand {

}
