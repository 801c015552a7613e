package com.eldanex.core.service;

import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.core.persistence.IPersistenceService;
import com.eldanex.core.persistence.IPreferencesPersistenceService;
import com.eldanex.persistence.sql.service.SpacesService;

import java.io.File;
import java.util.Map;

/**
 * The core: login opens the persistence layer on a database in the platform's system folder and
 * builds the services; logout closes it.
 */
public class EldanexService implements IService {
	/** The database's folder under the system folder. */
	public static final String DATABASE_DIR = "db";

	private final IPersistenceService persistenceService;
	private final IPlatformService platformService;
	private ContactsService contactsService;
	private LicenseService licenseService;
	private FilesService filesService;
	private ReportService reportService;
	private MessagesService messageService;

	public EldanexService(IPersistenceService persistenceService, IPlatformService platformService) {
		this.persistenceService = persistenceService;
		this.platformService = platformService;
	}

	/**
	 * Opens the database and builds the services; TransfersService records through this core's
	 * persistence layer from then on.
	 * @param props IUser.USERID and IUser.DEVICEID, when present, name this core's own device
	 */
	public void login(Map<String, String> props) throws Exception {
		File dbDir = new File(platformService.getSystemDir(), DATABASE_DIR);
		persistenceService.init(null, dbDir.getAbsolutePath());
		contactsService = new ContactsService(persistenceService.getPreferencesService(), props.get(IUser.USERID), props.get(IUser.DEVICEID));
		licenseService = new LicenseService();
		filesService = new FilesService(persistenceService, platformService.getDataDir());
		reportService = new ReportService(filesService, contactsService);
		messageService = new MessagesService(persistenceService.getMessageService());
		TransfersService.getInstance().setPersistenceService(persistenceService, platformService.getDataDir());
		platformService.postLogin();
	}

	/** This core, once login has built its services. */
	public IService getService() {
		return this;
	}

	@Override
	public ContactsService getContactsService() {
		return contactsService;
	}

	@Override
	public LicenseService getLicenseService() {
		return licenseService;
	}

	@Override
	public FilesService getFilesService() {
		return filesService;
	}

	@Override
	public ReportService getReportService() {
		return reportService;
	}

	@Override
	public IPreferencesPersistenceService getPreferencesService() {
		return persistenceService.getPreferencesService();
	}

	@Override
	public SpacesService getSpacesService() {
		return (SpacesService) persistenceService.getSpacesService();
	}

	@Override
	public MessagesService getMessageService() {
		return messageService;
	}

	/** Stops the transfers and closes the database. */
	@Override
	public void logout() throws Exception {
		platformService.preLogout();
		TransfersService.getInstance().stop();
		persistenceService.close();
		platformService.postLogout();
	}
}
