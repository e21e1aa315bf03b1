package com.alnerix.mStation.ws;

import javax.xml.namespace.QName;

/**
 * Factory with one create method per type. Each call returns a fresh, unshared instance with all
 * fields at their defaults.
 */
public class ObjectFactory {

    /**
     * Each QName pairs the namespace "StationInterface" with an element local name. QName equality
     * compares both parts and ignores any prefix, so a change in either string yields a different
     * name.
     */
    private final static QName _Exception_QNAME = new QName("StationInterface", "Exception");
    private final static QName _SpStationWsGetLogin_QNAME = new QName("StationInterface", "spStationWsGetLogin");
    private final static QName _SpStationWsGetLoginResponse_QNAME = new QName("StationInterface", "spStationWsGetLoginResponse");
    private final static QName _SpStationWsGetStation_QNAME = new QName("StationInterface", "spStationWsGetStation");
    private final static QName _SpStationWsCheckStationResponse_QNAME = new QName("StationInterface", "spStationWsCheckStationResponse");
    private final static QName _SpStationWsGetConnectedStationResponse_QNAME = new QName("StationInterface", "spStationWsGetConnectedStationResponse");
    private final static QName _SpStationWsGetStationResponse_QNAME = new QName("StationInterface", "spStationWsGetStationResponse");
    private final static QName _SpStationWsGetConnectedStation_QNAME = new QName("StationInterface", "spStationWsGetConnectedStation");
    private final static QName _SpStationWsCheckStation_QNAME = new QName("StationInterface", "spStationWsCheckStation");

    /**
     * Public no-argument constructor. The class keeps no instance state, so any number of
     * factories behave the same.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new instance of {@link Exception }
     *
     */
    public Exception createException() {
        // Returns this package's Exception type, not java.lang.Exception, because the package type
        // shadows the java.lang one by simple name.
        return new Exception();
    }

    /**
     * Create a new instance of {@link SpStationWsGetLogin }
     *
     */
    public SpStationWsGetLogin createSpStationWsGetLogin() {
        return new SpStationWsGetLogin();
    }

    /**
     * Create a new instance of {@link SpStationWsGetStation }
     *
     */
    public SpStationWsGetStation createSpStationWsGetStation() {
        return new SpStationWsGetStation();
    }

    /**
     * Create a new instance of {@link SpStationWsGetLoginResponse }
     *
     */
    public SpStationWsGetLoginResponse createSpStationWsGetLoginResponse() {
        return new SpStationWsGetLoginResponse();
    }

    /**
     * Create a new instance of {@link SpStationWsCheckStationResponse }
     *
     */
    public SpStationWsCheckStationResponse createSpStationWsCheckStationResponse() {
        return new SpStationWsCheckStationResponse();
    }

    /**
     * Create a new instance of {@link SpStationWsGetStationResponse }
     *
     */
    public SpStationWsGetStationResponse createSpStationWsGetStationResponse() {
        return new SpStationWsGetStationResponse();
    }

    /**
     * Create a new instance of {@link SpStationWsGetConnectedStationResponse }
     *
     */
    public SpStationWsGetConnectedStationResponse createSpStationWsGetConnectedStationResponse() {
        return new SpStationWsGetConnectedStationResponse();
    }

    /**
     * Create a new instance of {@link SpStationWsGetConnectedStation }
     *
     */
    public SpStationWsGetConnectedStation createSpStationWsGetConnectedStation() {
        return new SpStationWsGetConnectedStation();
    }

    /**
     * Create a new instance of {@link SpStationWsCheckStation }
     *
     */
    public SpStationWsCheckStation createSpStationWsCheckStation() {
        return new SpStationWsCheckStation();
    }

    /**
     * Create a new instance of {@link GetConnectedStationOutput }
     *
     */
    public GetConnectedStationOutput createGetConnectedStationOutput() {
        return new GetConnectedStationOutput();
    }

    /**
     * Create a new instance of {@link GetStationOutput }
     *
     */
    public GetStationOutput createGetStationOutput() {
        return new GetStationOutput();
    }

    /**
     * Create a new instance of {@link CheckStationOutput }
     *
     */
    public CheckStationOutput createCheckStationOutput() {
        return new CheckStationOutput();
    }

    /**
     * Create a new instance of {@link StationInfo }
     *
     */
    public StationInfo createStationInfo() {
        return new StationInfo();
    }

    /**
     * Create a new instance of {@link GeneralWsOutput }
     *
     */
    public GeneralWsOutput createGeneralWsOutput() {
        // Returns the base GeneralWsOutput itself. The specialised outputs created above extend
        // it, so an instance made here carries only the base class's fields.
        return new GeneralWsOutput();
    }

}
