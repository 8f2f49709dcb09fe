/*
 * Stand-in for the maker's download library fr.sns.downloadlib, which no registry serves:
 * written from the app's calls. See README.md, "Stand-ins".
 */
package fr.sns.downloadlib;

// Avancement d'un décompactage, en pourcentage cumulé
public interface IProgressable {
	void onProgressStep(float progress);
}
