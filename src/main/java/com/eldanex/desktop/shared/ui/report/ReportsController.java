/*
 * Drives the reports view, a paged table of file-transfer log rows filtered by direction, contact
 * device, a date range and a space id. The caller loads the FXML, then calls setService and
 * optionally setSpace and setFilterSpaceId, then refresh(ReportsFilter). Every control handler
 * funnels into refresh(), which reads the controls into the shared fields userid, deviceid,
 * after_date, before_date and transferStatus. It then queries the files service and fills the
 * table from the first result page. The previous/next buttons page through that same result.
 * Saving reuses those shared fields, so an export matches the last query.
 */
package com.eldanex.desktop.shared.ui.report;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.EldanexApplication;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.DirectoryChooser;

/**
 * FXML Controller class
 *
 */
public class ReportsController
		implements Initializable
{
	public final static String VIEW_SHARED_REPORTS = "/com/eldanex/desktop/shared/ui/report/reports.fxml";
	/**
	 * Paged result of the last query; null until the first query succeeds.
	 */
	private IPagedResult pr;
	private ObservableList<ReportModel> data = FXCollections.observableArrayList();
	/**
	 * Parallel to the contact combo entries, excluding the leading "Any" entry, so a combo index
	 * maps to a device once shifted.
	 */
	private List<Map<String, String>> allDevices = new LinkedList<Map<String, String>>();
	/**
	 * Whether the contact combo starts with "Any", which shifts every device index by one.
	 */
	private boolean displayAny;
	/**
	 * Cleared only by removeAfterDateFilter; while false, after_date keeps its last value, null if
	 * never set.
	 */
	private boolean afterDateEnabled = true;
	private boolean beforeDateEnabled = true;
	private ObservableList<String> contactsComboBoxList;
	private ReportsFilter reportsFilter;
	private IService service;
	private Space space;
	private String spaceId = "";
	@FXML
	MenuButton saveButton;
	@FXML
	public BorderPane reportsBorderPane;
	@FXML
	private ComboBox<String> contactCombo;
	@FXML
	private DatePicker afterDatePicker;
	@FXML
	private DatePicker beforeDatePicker;
	@FXML
	private TableColumn<ReportModel, String> subjectColumn;
	@FXML
	private TableColumn<ReportModel, String> contactColumn;
	@FXML
	private TableColumn<ReportModel, String> fileColumn;
	@FXML
	private TableColumn<ReportModel, String> dateColumn;
	@FXML
	private TableColumn<ReportModel, String> ipColumn;
	@FXML
	private TableColumn<ReportModel, String> speedColumn;
	@FXML
	private ComboBox<String> typeCombo;
	@FXML
	private TableView<ReportModel> table;
	@FXML
	private ToolBar toolbar;
	@FXML
	private Label afterDateLabel;
	@FXML
	private Label beforeDateLabel;
	/**
	 * Direction of the last query, reused by the save handler.
	 */
	byte transferStatus;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url,
			ResourceBundle rb)
	{
		// Each name resolves to the ReportModel getter of the same name.
		subjectColumn.setCellValueFactory(new PropertyValueFactory<>("subject"));
		contactColumn.setCellValueFactory(new PropertyValueFactory<>("device"));
		fileColumn.setCellValueFactory(new PropertyValueFactory<>("file"));
		dateColumn.setCellValueFactory(new PropertyValueFactory<>("date"));
		ipColumn.setCellValueFactory(new PropertyValueFactory<>("IP"));
		speedColumn.setCellValueFactory(new PropertyValueFactory<>("speed"));

		// Only year, month and day reach the picker, so the time fields set here do not affect the
		// default: today as the before date.
		Calendar calendarBefore = Calendar.getInstance();
		calendarBefore.set(Calendar.HOUR_OF_DAY, 23);
		calendarBefore.set(Calendar.MINUTE, 59);
		calendarBefore.set(Calendar.SECOND, 0);
		beforeDatePicker.setValue(LocalDate.of(calendarBefore.get(Calendar.YEAR),
				calendarBefore.get(Calendar.MONTH)
						+ 1,
				calendarBefore.get(Calendar.DATE)));

		Calendar calendarAfter = Calendar.getInstance();
		calendarAfter.set(Calendar.HOUR_OF_DAY, 23);
		calendarAfter.set(Calendar.MINUTE, 59);
		calendarAfter.set(Calendar.SECOND, 0);
		// Moving back one WEEK_OF_MONTH subtracts seven days, so the after picker defaults to a
		// week before today.
		calendarAfter.add(Calendar.WEEK_OF_MONTH, -1);
		afterDatePicker.setValue(LocalDate.of(calendarAfter.get(Calendar.YEAR),
				calendarAfter.get(Calendar.MONTH)
						+ 1,
				calendarAfter.get(Calendar.DATE)));

		ObservableList<String> combo_data = FXCollections.observableArrayList(
				"Received",
				"Sent"
		);

		typeCombo.setItems(combo_data);
		typeCombo.setValue("Received");		

		// This is the combo's own item list, so adding to it fills the combo directly.
		contactsComboBoxList = contactCombo.getItems();

		table.setItems(data);

		saveButton.setText("SAVE");		
	}

	/**
	 * Must be set before either refresh, because both use the service without a null check.
	 */
	public void setService(IService service)
	{
		this.service = service;
	}
	
	public void setSpace(Space space)
	{
		this.space = space;
	}
	
	public void setFilterSpaceId(String spaceId)
	{
		this.spaceId = spaceId;
	}

	/**
	 * Applies the visibility choices of the filter, fills the contact combo, then runs a query.
	 * Removing a combo from the toolbar keeps its value, so a hidden direction still sets the
	 * transfer status.
	 */
	public void refresh(ReportsFilter reportsFilter)
	{
		this.reportsFilter = reportsFilter;
		this.typeCombo.setValue(reportsFilter.getSelectedDirection());
		if (!reportsFilter.isShowDirection())
		{
			this.toolbar.getItems().remove(this.typeCombo);
		}

		setDevicesComboBox(service.getContactsService().getDevices(true), this.reportsFilter.isShowAnyDevice());		
		if (!reportsFilter.isShowDevices())
		{
			this.toolbar.getItems().remove(this.contactCombo);
		}
		
		refresh();
	}

	public void refresh()
	{
		// The finally block ends the wait cursor even when the query throws; any exception is
		// dropped.
		EldanexApplication.getInstance().startWaitCursor();
		try
		{
			_refresh();
		} catch (Exception e)
		{
		} finally
		{
			EldanexApplication.getInstance().stopWaitCursor();
		}
	}

	/**
	 * Filters of the last query, read again by handleSaveClicked.
	 */
	String userid = "%";
	String deviceid = null;
	Date before_date = null;
	Date after_date = null;
	private void _refresh()
	{
		data.clear();

		transferStatus = this.getTransferStatus();
		if (contactCombo.isVisible() && !contactCombo.getValue().equalsIgnoreCase("Any"))
		{
			// With "Any" first, combo index 3 maps to allDevices index 2. Without it, the indexes
			// match.
			int i = contactCombo.getSelectionModel().getSelectedIndex();
			if (this.displayAny)
			{
				i = i - 1;
			}
			Map<String,String> dev = allDevices.get(i);
			userid = dev.get(IUser.USERID);
			deviceid = dev.get(IUser.DEVICEID);
		}
		else
		{
			// When the combo is hidden or set to "Any", "%" is sent for both user and device.
			userid = "%";
			deviceid = "%";
		}

		if (beforeDateEnabled)
		{
			// The calendar starts at the current moment and only the date fields are replaced, so
			// the bound keeps the current time of day. Calendar months are zero-based: picker
			// month 3 becomes MONTH 2.
			Calendar before_cal = Calendar.getInstance();
			LocalDate before_localdate = beforeDatePicker.getValue();
			before_cal.set(Calendar.YEAR, before_localdate.getYear());
			before_cal.set(Calendar.MONTH, before_localdate.getMonthValue() - 1);
			before_cal.set(Calendar.DATE, before_localdate.getDayOfMonth());
			
			before_date = before_cal.getTime();
		}
		
		if (afterDateEnabled)
		{
			LocalDate after_localdate = afterDatePicker.getValue();		
			Calendar after_cal = Calendar.getInstance();

			after_cal.set(Calendar.YEAR, after_localdate.getYear());
			after_cal.set(Calendar.MONTH, after_localdate.getMonthValue() - 1);
			after_cal.set(Calendar.DATE, after_localdate.getDayOfMonth());
			
			after_date = after_cal.getTime();
		}

		try
		{			
			// The first next() returns the first page; the prev/next handlers later page through
			// the same pr.
			pr = service.getFilesService().getXferLogs(spaceId, userid, deviceid, after_date, before_date,
					transferStatus, IUser.CREATED, false, 20);
			List<Map<String, String>> reports = pr.next();
			updateTable(reports);
		} catch (Exception e)
		{
		}
	}	

	/**
	 * Replaces all rows; each ReportModel makes its own contacts-service lookups.
	 */
	private void updateTable(List<Map<String, String>> items)
	{
		data.clear();
		for (Map<String, String> item : items)
		{
			data.add(new ReportModel(item, service));
		}
	}	

	/**
	 * Rebuilds the contact combo and allDevices together so their indexes stay aligned. With no
	 * devices, the combo is hidden and dropped from the toolbar, and later queries use the "%"
	 * case.
	 */
	public void setDevicesComboBox(List<Map<String, String>> devices, boolean displayAny)
	{
		if (devices == null || devices.isEmpty())
		{
			contactCombo.setVisible(false);
			this.toolbar.getItems().remove(contactCombo);
		}
		else
		{
			this.displayAny = displayAny;
			this.allDevices.clear();
			try
			{
				contactCombo.getItems().clear();
				contactsComboBoxList.clear();
				// Only the first device seen for each user ID gets an entry; later devices of that
				// user are skipped.
				HashSet<String> added = new HashSet<String>();
				if (displayAny)
				{
					contactsComboBoxList.add("Any");
				}
				for (Map<String, String> device : devices)
				{
					try
					{
						String key = device.get(IUser.USERID);
						if (added.contains(key))
						{
							continue;
						}
						added.add(key);
						String uname = "";
						String sys_uname = service.getContactsService().getDeviceProperty(device.get(IUser.USERID), device.get(IUser.DEVICEID), IUser.SYS_UNAME);
						// A missing, empty or literal "null" system name adds no suffix; otherwise
						// the label is the full name followed by the name in parentheses.
						if (sys_uname != null && !sys_uname.equalsIgnoreCase("null") && sys_uname.isEmpty() == false)
						{
							uname = " (" + sys_uname + ")";
						}
						// The label is added before the device, and a failure while building the
						// label skips both, which keeps the two lists aligned.
						contactsComboBoxList.add(service.getContactsService().getFullName(device.get(IUser.USERID)) + uname);
						allDevices.add(device);
					} catch (Exception e)
					{
					}
				}

				try
				{
					// Selects "Any" or the first contact; an empty list throws and is printed.
					contactCombo.setValue(contactsComboBoxList.get(0));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@FXML
	private void handleActionComboClicked(ActionEvent event)
	{
		refresh();
	}

	@FXML
	private void handleContactComboClicked(ActionEvent event)
	{
		refresh();
	}

	private void handleAfterCheckboxClicked(ActionEvent event)
	{
		refresh();
	}

	@FXML
	private void handleAfterDatePickerClicked(ActionEvent event)
	{
		refresh();
	}

	private void handleBeforeCheckboxClicked(ActionEvent event)
	{
		refresh();
	}

	@FXML
	public void handleBeforeDatePickerClicked(ActionEvent event)
	{
		refresh();
	}
	
	public void handleSaveButtonClicked(MouseEvent event)
	{
		refresh();
	}

	public void handleSearchButtonClicked(MouseEvent event)
	{
		refresh();
	}

	public void removeAfterDateFilter()
	{
		afterDateEnabled = false;
		this.toolbar.getItems().remove(afterDateLabel);
		this.toolbar.getItems().remove(afterDatePicker);
	}

	public void removeBeforeDateFilter()
	{
		beforeDateEnabled = false;
		this.toolbar.getItems().remove(beforeDateLabel);
		this.toolbar.getItems().remove(beforeDatePicker);
	}

	public void removeSubjectColumn()
	{
		this.table.getColumns().remove(subjectColumn);
	}
	
	/**
	 * Maps the direction combo's text to a status byte; any text other than "Sent" gives
	 * FILE_STATUS_RECEIVED.
	 */
	private byte getTransferStatus()
	{
		byte transferType = IFile.FILE_STATUS_RECEIVED;
		switch (typeCombo.getValue())
		{
			case "Received":
				transferType = IFile.FILE_STATUS_RECEIVED;
				break;
			case "Sent":
				transferType = IFile.FILE_STATUS_SENT;
				break;
			default:
				transferType = IFile.FILE_STATUS_RECEIVED;
				break;
		}
		return transferType;
	}
	
	@Deprecated
	public void removeTypeFilter()
	{
		this.toolbar.getItems().remove(typeCombo);	
	}
	
	@Deprecated
	public void setFilterSent()
	{
		this.typeCombo.setValue("Sent");
	}
	
	@Deprecated
	public void setFilterReceived()
	{
		this.typeCombo.setValue("Received");
	}	

	/**
	 * Exports with the filters of the last query, not the current controls. The menu item's text
	 * picks the format, and any failure is shown as an error message; cancelling the folder
	 * chooser saves nothing.
	 */
	@FXML
	private void handleSaveClicked(ActionEvent event)
	{
		try
		{
			// The source must be a MenuItem; its text, compared case-insensitively, picks one of
			// four export calls.
			MenuItem item = MenuItem.class.cast(event.getSource());	
			
			DirectoryChooser directoryChooser = new DirectoryChooser();
			File folder = directoryChooser.showDialog(EldanexApplication.getInstance().getStage());
			if (folder == null)
				return;
			
			File f = null;
			if (item.getText().equalsIgnoreCase("HTML"))
			{
				f = service.getReportService().saveReportAsHTML(folder, this.transferStatus, spaceId, userid, after_date, before_date);
			}
			else
				if (item.getText().equalsIgnoreCase("CSV"))
				{
					f = service.getReportService().saveReportAsCSV(folder, this.transferStatus, spaceId, userid, after_date, before_date);
				}
				else if (item.getText().equalsIgnoreCase("HTML-CHECKSUM"))
				{
					f = service.getReportService().saveReportAsHTMLWithChecksum(folder, this.transferStatus, spaceId, userid, after_date, before_date);
				}
				else if (item.getText().equalsIgnoreCase("CSV-CHECKSUM"))
				{
					f = service.getReportService().saveReportAsCSVWithChecksum(folder, this.transferStatus, spaceId, userid, after_date, before_date);
				}
			
			EldanexApplication.getInstance().showPopup("Report saved: " + f.getAbsolutePath());
			EldanexApplication.getInstance().openURI(f.toURI());
		}
		catch(Exception e)
		{
			EldanexApplication.getInstance().showError("Failed to save because " + e.getMessage());
		}
	}

	@FXML
	public void handleSearchButtonClicked(ActionEvent event)
	{
		refresh();
	}

	@FXML
	public void handlePrevButtonClicked(ActionEvent event)
	{
		try
		{
			// Before any successful query pr is null, so the click has no effect.
			updateTable(pr.previous());
		} catch (Exception e)
		{
		}
	}

	@FXML
	public void handleNextButtonClicked(ActionEvent event)
	{
		try
		{
			updateTable(pr.next());
		} catch (Exception e)
		{
		}
	}
}
