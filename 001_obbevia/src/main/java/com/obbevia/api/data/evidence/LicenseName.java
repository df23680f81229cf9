/*
 * Enumerates software and content licenses, each constant pairing a short identifier with one
 * display string. The constructor stores that string in a final field when the enum class
 * initializes, and getFullName is the only way to read it back. Nothing here looks up a constant
 * from its display text. valueOf resolves only the identifier, such as "MIT", and throws
 * IllegalArgumentException for text like "MIT license (MIT)". Declaration order fixes ordinal()
 * and the order of values(), and BSD4CLAUSE, PROPRIETARY and UNDETERMINED are declared after
 * ZPL21.
 */
package com.obbevia.api.data.evidence;

/**
 * Deprecation only makes compilers warn at each use; the constants and getFullName work normally.
 */
@Deprecated
public enum LicenseName {

    /**
     * Constants run roughly, not strictly, in identifier order: CECILL1 sits between CATOSL11 and
     * CC010, and CECILL21 comes after CDDL11. Inserting a constant anywhere but the end shifts the
     * ordinal of every constant after it, which matters to any code that stores or compares
     * ordinals.
     */
    AAL("Attribution Assurance Licenses (AAL)"),
    ADUNABSD("Aduna BSD License"),
    AFL12("Academic Free License 1.2 (AFL-1.2)"),
    AFL21("Academic Free License 2.1 (AFL-2.1)"),
    AFL30("Academic Free License 3.0 (AFL-3.0)"),
    AGPL10("GNU Affero General Public License v1.0 or later (AGPL-1.0-later)"),
    AGPL20("GNU Affero General Public License v2 (AGPL-2.0)"),
    AGPL30("GNU Affero General Public License v3 (AGPL-3.0)"),
    AMAZON("Amazon Software License"),
    AOTOL("AlphaOmega Technology Open License"),
    APACHE11("Apache License 1.1 (Apache-1.1)"),
    APACHE20("Apache License 2.0 (Apache-2.0)"),
    APL10("Adaptive Public License (APL-1.0)"),
    APSL20("Apple Public Source License"),
    ARPHIC("Arphic Public License"),
    ARTISTIC10("Artistic license 1.0 (Artistic-1.0)"),
    ARTISTIC20("Artistic license 2.0 (Artistic-2.0)"),
    ASSL10("Athento Shared Source License"),
    BEERWARE("The Beer-ware License"),
    BSD0("BSD 0-Clause License"),
    /**
     * The backslash-quote escapes put literal double quote characters into the display string.
     * Callers writing the text into a quoted format such as CSV or JSON have to escape those
     * quotes again.
     */
    BSD2("BSD 2-Clause \"Simplified\" or \"FreeBSD\" License (BSD-2-Clause)"),
    BSD3("BSD 3-Clause \"New\" or \"Revised\" License (BSD-3-Clause)"),
    BSL10("Boost Software License (BSL-1.0)"),
    BTOL("BitTorrent Open Source License"),
    CATOSL11("Computer Associates Trusted Open Source License 1.1 (CATOSL-1.1)"),
    CECILL1("CeCILL-C FREE SOFTWARE LICENSE AGREEMENT"),
    CC010("Creative Commons Zero (CC0)"),
    CC30("Creative Commons 3.0"),
    CC40("Creative Commons 4.0"),
    CCBY25DK("Creative Commons Attribution 2.5 Denmark (CC-BY-2.5-DK)"),
    CCBYNCSA40("Creative Commons Attribution-NonCommercial-ShareAlike 4.0 International (CC-BY-NC-SA-4.0)"),
    CCBY20("Creative Commons Attribution 2.0 Generic (CC-BY-2.0)"),
    CCBY40("Creative Commons Attribution 4.0 International (CC-BY-4.0)"),
    CCBYNC25("Creative Commons Attribution NonCommercial 2.5 Generic (CC BY-NC 2.5)"),
    CCBYNC40("Creative Commons Attribution NonCommercial 4.0 International (CC BY-NC 4.0)"),
    CCBYNCND10("Creative Commons Attribution NonCommercial NoDerivatives 1.0 Generic (CC BY-NC-ND 1.0)"),
    CCBYNCND25("Creative Commons Attribution NonCommercial NoDerivatives 2.5 Generic (CC BY-NC-ND 2.5)"),
    CCBYNCND30("Creative Commons Attribution NonCommercial NoDerivatives 3.0 Unported (CC BY-NC-ND 3.0)"),
    CCBYNCND40("Creative Commons Attribution NonCommercial NoDerivatives 4.0 International (CC BY-NC-ND 4.0)"),
    CCBYNCSA20("Creative Commons Attribution NonCommercial ShareAlike 2.0 Generic (CC-BY-NC-SA-2.0)"),
    CCBYNCSA30("Creative Commons Attribution NonCommercial ShareAlike 3.0 Unported (CC-BY-NC-SA-3.0)"),
    CCBYNCSA30US("Creative Commons Attribution NonCommercial ShareAlike 3.0 United States (CC-BY-NC-SA-3.0 US)"),
    CCBYND30("Creative Commons Attribution NoDerivatives (CC-BY-ND-3.0)"),
    CCBYND40("Creative Commons Attribution NoDerivatives (CC-BY-ND-4.0)"),
    CCBYSA25CH("Creative Commons Attribution-ShareAlike 2.5 Switzerland (CC-BY-SA-2.5-CH)"),
    CCBYSA20("Creative Commons Attribution-ShareAlike 2.0 Generic (CC-BY-SA-2.0)"),
    CCBYSA40("Creative Commons Attribution-ShareAlike 4.0 International (CC-BY-SA-4.0)"),
    CCNC20("Creative Commons Attribution NonCommercial (CC-BY-NC-2.0)"),
    CCNC30("Creative Commons Attribution NonCommercial (CC-BY-NC-3.0)"),
    CCSA25("Creative Commons Attribution Share-Alike 2.5(CC-BY-SA)"),
    CCSA30("Creative Commons Attribution Share-Alike 3.0 (CC-BY-SA)"),
    CDDL10("Common Development and Distribution License 1.0 (CDDL-1.0)"),
    CDDL11("Common Development and Distribution License 1.1(CDDL-1.1)"),
    CECILL21("CeCILL License 2.1 (CECILL-2.1)"),
    CNRIPYTHON("CNRI Python license (CNRI-Python)"),
    COFFEEWARE("Coffeeware License"),
    COIL("Copyfree Open Innovation License"),
    CPAL10("Common Public Attribution License 1.0 (CPAL-1.0)"),
    CPL10("Common Public License 1.0 (CPL)"),
    CPOL("Code Project Open License (CPOL)"),
    CRAPL("Community Research and Academic Programming License"),
    CUAPOL10("CUA Office Public License Version 1.0 (CUA-OPL-1.0)"),
    DAYSPEC("Day Management Specification License"),
    DBAD("Don't be a Dick Public License"),
    DFSL("German Free Software License"),
    DLDE("Data licence Germany \u2013 attribution \u2013 version 2.0"),
    DPL("Defensive Patent License"),
    ECL20("Educational Community License, Version 2.0 (ECL-2.0)"),
    EDL("Eclipse Distribution License (EDL)"),
    EFL20("Eiffel Forum License V2.0 (EFL-2.0)"),
    ENTESSA("Entessa Public License (Entessa)"),
    EPICS("Experimental Physics and Industrial Control System Open License"),
    EPL("Erlang Public License"),
    EPL10("Eclipse Public License 1.0 (EPL-1.0)"),
    EPL20("Eclipse Public License 2.0 (EPL-2.0)"),
    ESAPL20("European Space Agency Public License (ESA-PL) Commentary \u2013 v2.3"),
    EUDATAGRID("EU DataGrid Software License (EUDatagrid)"),
    /**
     * This display string ends with a space after the closing parenthesis, and getFullName returns
     * it as is, so it differs from a trimmed copy of the same text.
     */
    EUPL11("European Union Public License, Version 1.1 (EUPL-1.1) "),
    FABRIC3("Fabric3"),
    FAIR("Fair License (Fair)"),
    FDL13("GNU Free Documentation License Version 1.3"),
    FIPL("FreeImage Public License"),
    FRAMEWORX10("Frameworx License (Frameworx-1.0)"),
    FTL("FreeType License"),
    GLWTPL("Good Luck With That Public License"),
    GPL10("GNU General Public License version 1.0 (GPL-1.0)"),
    GPL20("GNU General Public License version 2.0 (GPL-2.0)"),
    GPL20CE("GNU General Public License with Classpath Exceptions version 2.0"),
    GPL21("GNU General Public License version 2.1 (GPL-2.1)"),
    GPL30("GNU General Public License version 3.0 (GPL-3.0)"),
    GTCMSBASIC("GTCMS Basic license"),
    HPND("Historical Permission Notice and Disclaimer (HPND)"),
    HSQLDB("HSQLDB - COPYRIGHTS AND LICENSES (based on BSD License)(HSQLDB)"),
    ICAL4J("iCal4j - License (ICAL4J)"),
    ICU("ICU License"),
    IDPL10("Initial Developer's Public License Version 1.0"),
    IMS("IMS License"),
    IPA("IPA Font License (IPA)"),
    IPL10("IBM Public License 1.0 (IPL-1.0)"),
    ISC("ISC License (ISC)"),
    IUEL("Indiana University Extreme! Lab Software License"),
    JEDIS("Jedis License"),
    JSON("JSON License"),
    JYTHON20("The Jython License"),
    LGPL20("GNU Library or \"Lesser\" General Public License version 2.0 (LGPL-2.0)"),
    LGPL21("GNU Library or \"Lesser\" General Public License version 2.1 (LGPL-2.1)"),
    LGPL30("GNU Library or \"Lesser\" General Public License version 3.0 (LGPL-3.0)"),
    LPL102("Lucent Public License Version 1.02 (LPL-1.02)"),
    LPPL13C("LaTeX Project Public License 1.3c (LPPL-1.3c)"),
    MIROS("MirOS Licence (MirOS)"),
    MIT("MIT license (MIT)"),
    MOTOSOTO("Motosoto License (Motosoto)"),
    MPL1("Mozilla Public License 1 (MPL)"),
    MPL11("Mozilla Public License 1.1 (MPL-1.1)"),
    MPL20("Mozilla Public License 2.0 (MPL-2.0)"),
    MSPL("Microsoft Public License (MS-PL)"),
    MSRL("Microsoft Reciprocal License (MS-RL)"),
    MULESOURCEPUBLIC113("MuleSource Public License Version 1.1.3"),
    MULTICS("Multics License (Multics)"),
    NASA13("NASA Open Source Agreement 1.3 (NASA-1.3)"),
    NAUMEN("Naumen Public License (Naumen)"),
    NCSA("University of Illinois/NCSA Open Source License (NCSA)"),
    NDBL("Nengo Distilled Backend license"),
    NGPL("Nethack General Public License (NGPL)"),
    NOKIA("Nokia Open Source License (Nokia)"),
    /**
     * NONE and UNDETERMINED are separate constants with different text, so an equality check
     * against one never matches the other.
     */
    NONE("No License specified or as-is"),
    NPOSL30("Non-Profit Open Software License 3.0 (NPOSL-3.0)"),
    NTP("NTP License (NTP)"),
    OCLC20("OCLC Research Public License 2.0 (OCLC-2.0)"),
    OFL11("Open Font License 1.1 (OFL-1.1)"),
    OGC("Open Geospatial Consortium, Inc"),
    OGL("Open Game License"),
    OGTSL("Open Group Test Suite License (OGTSL)"),
    OML("Open Market License"),
    OPENSYMPH11("OpenSymphony Software License 1.1"),
    OPGOVL("Open Government License"),
    OSCL("Open Source Community License"),
    OSL10("Open Software License 1.0 (OSL-1.0)"),
    OSL30("Open Software License 3.0 (OSL-3.0)"),
    OWL("Open Works License"),
    PAYPAL("PayPal SDK License"),
    PDC("Public Domain Per Creative Commons"),
    PERLARTV1("Perl Artistic License 1.0"),
    PERLARTV2("Perl Artistic License 2.0"),
    PHP30("PHP License 3.0 (PHP-3.0)"),
    PIAX("PIAX Binary Code License"),
    POSTGRESQL("The PostgreSQL License (PostgreSQL)"),
    PYTHON20("Python License (Python-2.0)"),
    QPL10("Q Public License (QPL-1.0)"),
    RPL15("Reciprocal Public License 1.5 (RPL-1.5)"),
    RPSL10("RealNetworks Public Source License V1.0 (RPSL-1.0)"),
    RSCPL("Ricoh Source Code Public License (RSCPL)"),
    RUBY("Ruby License"),
    RWPCL11("RoboWiki Public Code License (RWPCL) - Version 1.1"),
    SCALA("Scala License"),
    SGI("SGI Free Software License"),
    SIMPL20("Simple Public License 2.0 (SimPL-2.0)"),
    SLEEPYCAT("Sleepycat License (Sleepycat)"),
    SNAPTREE("Snaptree License"),
    SPL("Sun Public License 1.0 (SPL-1.0)"),
    SRL("Steinwurf License"),
    SYNAPPS("Synapps License"),
    TGPPL("Transitive Grace Period Public Licence (\"TGPPL\") v. 1.0"),
    TPL("Tumbolia Public License"),
    UBUNTUFONT10("Ubuntu Font License Version 1.0"),
    UCAR("University Corporation For Atmospheric Research License"),
    UNLICENSE("Unlicense"),
    UNRAR("UnRAR License"),
    UPL("Universal Permissive License (UPL)"),
    VSL10("Vovida Software License v. 1.0 (VSL-1.0)"),
    W3C("W3C License (W3C)"),
    WATCOM10("Sybase Open Watcom Public License 1.0 (Watcom-1.0)"),
    WEBCCPL("Web Content Classification License"),
    /**
     * WTFPL and WTFPL2 below carry identical display strings, so getFullName cannot tell them
     * apart, and a map keyed by display text would merge the two.
     */
    WTFNMFPL("Do What the Fuck You Want to But It's Not My Fault Public License"),
    WTFPL("Do What the Fuck You Want to Public License"),
    WTFPL2("Do What the Fuck You Want to Public License"),
    WXWINDOWS("wxWindows Library License (WXwindows)"),
    X11("X11 License"),
    XFREE86("XFree86 License 1.1"),
    XNET("X.Net License (Xnet)"),
    ZLIB("zlib/libpng license (Zlib)"),
    ZPL20("Zope Public License 2.0 (ZPL-2.0)"),
    ZPL21("Zope Public License 2.1 (ZPL-2.1)"),

    /**
     * BSD4CLAUSE and PROPRIETARY are declared after ZPL21, out of identifier order, so their
     * ordinals come after every named license and before UNDETERMINED only.
     */
    BSD4CLAUSE("BSD 4-Clause \"Original\" or \"Old\" License (BSD-4-Clause)"),
    PROPRIETARY("Proprietary Software"),

    /**
     * UNDETERMINED is declared last, so it holds the highest ordinal, values().length - 1. The
     * semicolon ends the constant list before the field and constructor.
     */
    UNDETERMINED("Undetermined");

    /**
     * Assigned once per constant during class initialization and never reassigned. Every constant
     * passes a string literal, so the field is never null.
     */
    private final String fullName;

    /**
     * Only the constant declarations above can call an enum constructor, so the private modifier
     * adds nothing. Each constant's argument becomes its fullName.
     */
    private LicenseName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns the descriptive text, not the identifier. toString is not overridden, so toString()
     * and name() still give the identifier, for example APACHE20 rather than Apache License 2.0
     * (Apache-2.0).
     */
    public String getFullName() {
        return fullName;
    }

}
