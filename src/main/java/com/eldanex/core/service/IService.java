package com.eldanex.core.service;

import com.eldanex.base.service.LicenseService;
import com.eldanex.core.persistence.IPreferencesPersistenceService;
import com.eldanex.persistence.sql.service.SpacesService;

/**
 * The core's face: the services of a logged-in core. Built by EldanexService.login.
 */
public interface IService {
	/** The devices the core knows. */
	public ContactsService getContactsService();

	public LicenseService getLicenseService();

	/** Pending files, file records and transfer logs. */
	public FilesService getFilesService();

	/** Transfer log reports saved as HTML or CSV files. */
	public ReportService getReportService();

	/** The stored preferences. */
	public IPreferencesPersistenceService getPreferencesService();

	/** The stored spaces. */
	public SpacesService getSpacesService();

	/** The stored messages, with a handler for each protocol. */
	public MessagesService getMessageService();

	/** Closes the persistence layer; the services are not usable afterwards. */
	public void logout() throws Exception;
}
