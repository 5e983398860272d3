package com.pellarix.buildidentification;

/**
 * This class contains  build specific information
 *
 *
 */
public final class BuildIdentificationThread {

    // Build Number
    private static final String BUILD_NUMBER="5";


    // Branch Number
    private static final String BRANCH_NUMBER="0";


    // Build Type
    private static final String BUILD_TYPE="";

    // Build Date
    private static final String BUILD_DATE="2009/11/13 15:29";




    private BuildIdentificationThread(){
         // No Created Needed
     }



    /**
     * Defaults to including the branch, which only shows when BRANCH_NUMBER is not "0".
     */
    public static String getBuildNumber(){
        return getBuildNumber(true);
    }
    /**
     * Get the Build Number as String
     * @param branchNumber Set to true if you want the branch number prepended (only when it is not "0").
     * @return The Build Number
     */
    public static String getBuildNumber(boolean branchNumber) {

        // Here BRANCH_NUMBER is "0", so both overloads return "5". With a branch of "2" the true
        // case would give "2.5".
        if (!branchNumber || "0".equals(BRANCH_NUMBER)) {
            return BUILD_NUMBER; // Default
        } else {
            // The '.' is a char joined to a String, so this concatenates text and does no
            // arithmetic.
            return BRANCH_NUMBER+'.'+BUILD_NUMBER; 
        }

    }


    /**
     * Gets the Build Type
     * @return The Build Type
     */
    public static String getBuildType(){
        return BUILD_TYPE;
    }




     /**
     * Gets the Build Date
     * @return The Date the build was made
     */
    public static String getBuildDate(){
        return BUILD_DATE;
    }

}
