/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

// Suivi d'un téléchargement lancé par DownloadService
public interface IDownloadInfo {
	void downloadStarted();

	void downloadProgress(long downloaded, long total);

	void downloadIsPending();

	void downloadIsPaused(int reason);

	void downloadFailed(int reason);

	void downloadCompleted();
}
