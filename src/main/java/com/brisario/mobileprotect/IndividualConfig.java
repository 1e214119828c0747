package com.brisario.mobileprotect;

import java.util.ArrayList;

/**
 * The configuration of one feature of the config XML: whether it is enabled and the package and
 * activity names that are exempt from it.
 */
public class IndividualConfig {

    private String configName;
    /**
     * Off until the XML enables the feature.
     */
    private boolean enabled = false;
    /**
     * Starts empty and is handed out as this same list, so whoever reads the XML fills it in
     * place.
     */
    private ArrayList<String> exceptionList = new ArrayList<>();

    public IndividualConfig(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The live list, not a copy: changes by a caller change this config.
     */
    public ArrayList<String> getExceptionList() {
        return exceptionList;
    }
}
