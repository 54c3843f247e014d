package de.sellerix.baufi.client.util;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dienst von dem z. B. der Task-Scheduler gestartet wird.
 *
 */
public final class ApplicationService {

	private Log log = LogFactory.getLog(ApplicationService.class);

	private static ApplicationService instance;

	private List<MessageMonitor> messageMonitors = new ArrayList<>();
	private List<TaskMonitor> taskMonitors = new ArrayList<>();

	/**
	 * Singleton.
	 */
	private ApplicationService(){

	}

	/**
	 * Liefert eine Instanz des Schedulers.
	 * @return Scheduler
	 */
	public static ApplicationService getInstance(){
		// Created lazily on the first call, without locking.
		if (instance == null){
			 instance = new ApplicationService();
		}
		return instance;
	}

	/**
	 * Registriert einen Meldungsmonitor, dessen showMessage zur Anzeige
	 * einer Meldung gedacht ist.
	 * @param monitor MessageMonitor
	 */
	public void registerMessageMonitor(MessageMonitor monitor){
		messageMonitors.add(monitor);
	}

	/**
	 * Deregistriert einen Meldungsmonitor, dessen showMessage zur Anzeige
	 * einer Meldung gedacht ist.
	 * @param monitor MessageMonitor
	 */
	public void deregisterMessageMonitor(MessageMonitor monitor){
		messageMonitors.remove(monitor);
	}

	/**
	 * Registriert einen TaskMonitor, der sowohl die Meldung als auch
	 * ein Fortschrittsfeld kennt.
	 * @param monitor TaskMonitor
	 */
	public void registerTaskMonitor (TaskMonitor monitor){
		taskMonitors.add(monitor);
	}

	/**
	 * Entfernt Monitor aus der Liste der TaskMonitor's.
	 * @param monitor TaskMonitor
	 */
	public void deregisterTaskMonitor (TaskMonitor monitor){
		taskMonitors.remove(monitor);
	}

	/**
	 * Überträgt eine Meldung an alle angemeldeten Monitore.
	 * @param message angezeigte Meldung
	 */
	public void showMessage(String message){
		// Runs on the caller's thread. Registering or deregistering a monitor from within
		// showMessage makes the ArrayList iterator throw ConcurrentModificationException.
		for(MessageMonitor monitor: messageMonitors){
			monitor.showMessage(message);
		}
	}

	/**
	 * Startet eine Task.
	 * @param task {@link Task}
	 */
	public void scheduleTask(Task<?> task){

		// Only monitors registered at this point are linked to the task, and later ones see
		// neither its progress nor its messages. A new bind replaces the earlier one, so each
		// indicator follows the most recently scheduled task.
		for(TaskMonitor monitor: taskMonitors){
			// Verknüpfe den Fortschrittsanzeiger mit der Task
			monitor.getProgressIndicator().progressProperty().bind(task.progressProperty());

			// The listener stays attached to the task, and Task delivers message updates on the
			// JavaFX application thread.
			task.messageProperty().addListener(new ChangeListener<String>(){
				@Override
				public void changed(ObservableValue<? extends String> observable,
						String oldValue, String newValue) {
					log.debug("message="+newValue);
					monitor.showMessage(newValue);
				}
			});

		}

		Thread th = new Thread(task);
		// A daemon thread does not keep the JVM alive, so quitting the application ends a running
		// export.
		th.setDaemon(true);
		th.start();
	}
	

}
