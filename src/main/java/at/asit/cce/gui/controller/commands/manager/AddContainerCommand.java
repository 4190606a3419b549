/*
 * Manager command carrying containers to be added: raw container objects, their file locations,
 * prepared models and a certificate store presenter. The constructor starts the three lists empty
 * so senders can append through the getters, and the presenter stays null until it is set. Each
 * setter replaces the stored reference instead of copying the vector, so later changes the sender
 * makes to it are visible through the getter.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

import java.io.File;
import java.util.Vector;

public class AddContainerCommand extends BasicManagerCommand {

  protected Vector<EncryptionContainer> rawEncryptionContainers;
  protected Vector<EncryptionContainerModel> preparedEncryptionContainerModels;
  /**
   * Not set by the constructor, so it is null unless a sender supplies it.
   */
  protected CertificateStorePresenter certificateStorePresenter;
  protected Vector<File> rawContainerLocations;
  
  /**
   * Empty lists rather than null let callers add to the getters' results straight away.
   */
  public AddContainerCommand() {
	  this.rawEncryptionContainers = new Vector<EncryptionContainer>();
	  this.rawContainerLocations = new Vector<File>();
	  this.preparedEncryptionContainerModels = new Vector<EncryptionContainerModel>();
  }

  public CertificateStorePresenter getCertificateStorePresenter() {
    return certificateStorePresenter;
  }

  public void setCertificateStorePresenter( CertificateStorePresenter certificateStorePresenter ) {
    this.certificateStorePresenter = certificateStorePresenter;
  }

  public Vector<EncryptionContainer> getRawEncryptionContainers() {
    return rawEncryptionContainers;
  }

  public void setRawEncryptionContainers( Vector<EncryptionContainer> rawEncryptionContainers ) {
    this.rawEncryptionContainers = rawEncryptionContainers;
  }

  public Vector<File> getRawContainerLocations() {
    return rawContainerLocations;
  }

  public void setRawContainerLocations( Vector<File> containerLocations ) {
    this.rawContainerLocations = containerLocations;
  }

  public Vector<EncryptionContainerModel> getPreparedEncryptionContainerModels() {
    return this.preparedEncryptionContainerModels;
  }

  public void setPreparedEncryptionContainerModels( Vector<EncryptionContainerModel> preparedEncryptionContainerModels ) {
    this.preparedEncryptionContainerModels = preparedEncryptionContainerModels;
  }



}
