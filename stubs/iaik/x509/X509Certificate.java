// Stand-in for IAIK-JCE's X.509 certificate (commercial, not served here): the fields are set one
// by one, then sign has BouncyCastle build and sign the certificate, and every reading is answered
// by that signed certificate.
package iaik.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import iaik.asn1.structures.AlgorithmID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class X509Certificate extends java.security.cert.X509Certificate {

    private BigInteger serialNumber;
    private Principal subjectDN;
    private Principal issuerDN;
    private PublicKey publicKey;
    private Date notBefore;
    private Date notAfter;
    private final List<CertificateExtension> extensions = new ArrayList<>();
    private java.security.cert.X509Certificate signed;

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSubjectDN(Principal subjectDN) {
        this.subjectDN = subjectDN;
    }

    public void setIssuerDN(Principal issuerDN) {
        this.issuerDN = issuerDN;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setValidNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setValidNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void addExtension(CertificateExtension extension) {
        extensions.add(extension);
    }

    public void sign(AlgorithmID algorithm, PrivateKey key) throws GeneralSecurityException, IOException {
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuerDN.getName()),
                serialNumber, notBefore, notAfter, new X500Name(subjectDN.getName()), publicKey);
        for (CertificateExtension e : extensions)
            builder.addExtension(e.oid, e.critical, e.value);
        try {
            signed = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder(algorithm.getJcaName()).build(key)));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * Every getter and verify goes through here, so before sign they all throw
     * IllegalStateException in this stub, whereas IAIK's certificate answers getters from the
     * fields already set.
     */
    private java.security.cert.X509Certificate signed() {
        if (signed == null)
            throw new IllegalStateException("Certificate is not signed");
        return signed;
    }

    @Override
    public void checkValidity() throws java.security.cert.CertificateExpiredException,
            java.security.cert.CertificateNotYetValidException {
        signed().checkValidity();
    }

    @Override
    public void checkValidity(Date date) throws java.security.cert.CertificateExpiredException,
            java.security.cert.CertificateNotYetValidException {
        signed().checkValidity(date);
    }

    @Override
    public int getVersion() {
        return signed().getVersion();
    }

    @Override
    public BigInteger getSerialNumber() {
        return signed().getSerialNumber();
    }

    @Override
    public Principal getIssuerDN() {
        return signed().getIssuerDN();
    }

    @Override
    public Principal getSubjectDN() {
        return signed().getSubjectDN();
    }

    @Override
    public Date getNotBefore() {
        return signed().getNotBefore();
    }

    @Override
    public Date getNotAfter() {
        return signed().getNotAfter();
    }

    @Override
    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
        return signed().getTBSCertificate();
    }

    @Override
    public byte[] getSignature() {
        return signed().getSignature();
    }

    @Override
    public String getSigAlgName() {
        return signed().getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return signed().getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return signed().getSigAlgParams();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        return signed().getIssuerUniqueID();
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return signed().getSubjectUniqueID();
    }

    @Override
    public boolean[] getKeyUsage() {
        return signed().getKeyUsage();
    }

    @Override
    public int getBasicConstraints() {
        return signed().getBasicConstraints();
    }

    @Override
    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
        return signed().getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        signed().verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        signed().verify(key, sigProvider);
    }

    @Override
    public String toString() {
        return signed == null ? "unsigned certificate" : signed.toString();
    }

    @Override
    public PublicKey getPublicKey() {
        return signed().getPublicKey();
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return signed().hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return signed().getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return signed().getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return signed().getExtensionValue(oid);
    }
}
