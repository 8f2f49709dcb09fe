/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

// Réponse d'une petite requête (SmallDownload)
public interface ISimpleDownloadInfo {
	enum networkResultCode {
		Succes, Failed
	}

	void onResult(networkResultCode code, String result);
}
