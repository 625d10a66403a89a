/**
 * Fixed labels for the stop type and transfer choice groups. The selected stop type index is sent
 * as FromVList or ToVList.
 */
class StopLabels {

    static final String[] stopTypes = {"obec", "část obce", "zastávka"};
    static final String[] transferOptions = {"i přestup"};

}
