package com.draratro.csx.sagent.util.data_install;

/**
 * State for data install.
 * 
 */
public enum DataInstallState {

	/**
	 * Data is not installed.<br>
	 * Could not download data.
	 */
	NOT_INSTALLED_NO_DOWNLOAD,

	/**
	 * Data is not installed.<br>
	 * Could download data.<br>
	 * The new version data is not downloaded yet.<br>
	 * Must download data now.
	 */
	NOT_INSTALLED_MUST_DOWNLOAD,

	/**
	 * Data is not installed.<br>
	 * Could download data.<br>
	 * The old version data has been downloaded already.<br>
	 * Must update new version data now.
	 */
	NOT_INSTALLED_MUST_UPDATE,

	/**
	 * Data is installed.<br>
	 * Could not download data.
	 */
	INSTALLED_NO_DOWNLOAD,

	/**
	 * Data is installed.<br>
	 * Could download data.<br>
	 * The new version data is not downloaded yet.<br>
	 * Can download data.
	 */
	INSTALLED_CAN_DOWNLOAD,

	/**
	 * Data is installed.<br>
	 * Could download data.<br>
	 * The old version data has been downloaded already.<br>
	 * Can update new version data.
	 */
	INSTALLED_CAN_UPDATE,

	/**
	 * Data is installed.<br>
	 * Could download data.<br>
	 * The new version data is not downloaded yet.<br>
	 * The new version data must be downloaded.
	 */
	INSTALLED_MUST_DOWNLOAD,

	/**
	 * Data is installed.<br>
	 * Could download data.<br>
	 * The old version data has been downloaded already.<br>
	 * The new version data must be updated.
	 */
	INSTALLED_MUST_UPDATE,

}
