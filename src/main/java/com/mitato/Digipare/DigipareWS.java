/*
 * Client for a SOAP 1.1 web service. Each request method packs its arguments into name/value pairs
 * and hands them to ExecutarMetodo. Most requests also carry the device IMEI, the session token
 * and the company code kept on the shared Controle object. ExecutarMetodo wraps the pairs in an
 * envelope, posts it, parses the XML reply and flattens the method's result element into a
 * JSONObject, or returns null after storing a user-facing text in _mensagemDeErro. The request
 * methods then split the result string on commas, pipes, semicolons or "<>" and return JSON
 * arrays, write into Controle, or report through the Parametro holders passed in. In this class
 * only ValidarUsuario writes the token and IMEI that those later calls read.
 */
package com.mitato.Digipare;

import com.quarorel.biblioteca.Parametro;
import com.quarorel.biblioteca.Util;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DigipareWS
{
	/**
	 * Last error text set by ExecutarMetodo or by a list method's catch block. It is never
	 * cleared, so after a later successful call it can still hold an older message. It only means
	 * something right after a method that reports through it has returned null or false.
	 */
	private String _mensagemDeErro;
	/**
	 * Shared session state. It supplies the IMEI, token, company code and coordinates sent with
	 * requests, and it receives the token, profiles, balances, cards and parking lists parsed from
	 * replies.
	 */
	private Controle _controle;

	/**
	 * Single endpoint that every call posts to. The server method is chosen by the body element
	 * and the SOAPAction header, not by the path.
	 */
	private static final String URL = "https://ws.parking-service.example/aplicativos_v2/servico.asmx";
	/**
	 * Default namespace put on the method element and prefixed to the method name in the
	 * SOAPAction header. For "AlteraSenha" the header value is this string followed by
	 * "AlteraSenha", inside double quotes.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Envelope prefix declaring the SOAP 1.1 envelope namespace. ExecutarMetodo appends the method
	 * element and then REQUEST_END, so the tags opened here must be the ones REQUEST_END closes.
	 */
	private static final String REQUEST_START = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private static final String REQUEST_END = "</soap:Body></soap:Envelope>";

	/**
	 * The Controle is kept by reference. Each call therefore reads the values it holds at that
	 * moment, and parsed results are written back into the same object the caller owns.
	 */
	public DigipareWS(Controle controle)
	{
		_controle = controle;
	}

	/**
	 * Returns whatever _mensagemDeErro holds. That is null if nothing has failed yet on this
	 * instance.
	 */
	public String getMensagem()
	{
		return _mensagemDeErro;
	}

	// Escapa os caracteres especiais do XML no conteúdo dos parâmetros
	private static String EscaparXML(String valor)
	{
		// A null value passes through as null, and String.format in ExecutarMetodo then writes the
		// four letters "null" as the element text.
		if (valor == null)
			return null;
		// The ampersand must be replaced first. Otherwise the "&" in "&lt;" would itself become
		// "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are
		// because values only go into element content.
		return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Performs one SOAP call and flattens the reply into a JSONObject. A plain text result is
	 * stored under the result element's name, e.g. {"AlteraSenhaResult":"0"}. An array result is
	 * stored under the positions "0", "1", ... of its <string> children. The object is empty when
	 * the response element has no children, and null comes back on any failure after
	 * _mensagemDeErro is set. The annotation silences deprecation warnings from the older
	 * HttpClient API used below.
	 */
	@SuppressWarnings("deprecation")
	private JSONObject ExecutarMetodo(String nomeDoMetodo, List<NameValuePair> parametros)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(REQUEST_START);

		// With nomeDoMetodo "ReenviarSenha" and the pairs cpf=1 and email=a@b, the body becomes
		// <ReenviarSenha xmlns="..."><cpf>1</cpf><email>a@b</email></ReenviarSenha>. Parameter
		// names are inserted unescaped, so they must be valid XML element names; only the values
		// go through EscaparXML.
		sb.append(String.format("<%s xmlns=\"%s\">", nomeDoMetodo, NAMESPACE));
		// A null list sends the method element with no parameters inside.
		if (parametros != null)
			for (NameValuePair parametro: parametros)
				sb.append(String.format("<%s>%s</%s>", parametro.getName(), EscaparXML(parametro.getValue()), parametro.getName()));
		sb.append(String.format("</%s>", nomeDoMetodo));

		sb.append(REQUEST_END);
		try
		{
			// The body is encoded as UTF-8 bytes to match the charset declared both in the XML
			// prolog and in the Content-Type header set below.
			StringEntity se = new StringEntity(sb.toString(), "UTF-8");
			se.setContentType("text/xml");

			// A new client is built for every call and torn down in the finally block, so no
			// connection state carries over from one call to the next.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);

			httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			// The action value is wrapped in double quotes, as SOAP 1.1 expects for this header.
			// For "AlteraSenha" the header reads NAMESPACE plus "AlteraSenha" in quotes.
			httppost.setHeader("SOAPAction", String.format("\"%s%s\"", NAMESPACE, nomeDoMetodo));
			httppost.setEntity(se);

			HttpResponse response;
			String respostaXML;
			try
			{
				// The whole body is read into a string inside the try, so the shutdown below only
				// runs after the entity is consumed. If execute or the read throws, shutdown still
				// runs and the IOException reaches the catch blocks at the end.
				response = httpclient.execute(httppost);
				HttpEntity resEntity = response.getEntity();
				respostaXML = EntityUtils.toString(resEntity);
			}
			finally
			{
				// The response object stays usable after the shutdown, because its body is already
				// in respostaXML and only the status line is read later.
				httpclient.getConnectionManager().shutdown();
			}

			// The marker is searched for anywhere in the raw body, and before the status check. A
			// reply containing it is therefore reported as an unauthorized device even when the
			// HTTP status is an error.
			if (respostaXML.contains("X,TOKEN"))
			{
				_mensagemDeErro = "Equipamento não autorizado. Por favor, tente novamente e se o problema persistir contate o suporte técnico!";
				return null;
			}

			// Any status outside 200 to 299, such as 500 or 404, is reported with the parse error
			// text without looking at the body further.
			int codigoHttp = response.getStatusLine().getStatusCode();
			if ((codigoHttp < 200) || (codigoHttp >= 300))
			{
				_mensagemDeErro = "Erro de interpretação da resposta do Servidor";
				return null;
			}

			// The body is already a Java string, so the parser reads characters from a
			// StringReader. The encoding set on a character stream does not change how those
			// characters are read.
			InputSource inStream = new InputSource();
			inStream.setEncoding("UTF-8");
			inStream.setCharacterStream(new StringReader(respostaXML));

			// Apart from the DOCTYPE feature, the factory keeps its defaults. It is not namespace
			// aware, so element names are matched exactly as written, prefix included.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// Bloqueia DOCTYPE para impedir entidades externas
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				// Interpretador sem suporte ao recurso
				factory.setExpandEntityReferences(false);
			}
			// A malformed reply throws SAXException, which the catch below maps to the parse error
			// text.
			Document doc = factory.newDocumentBuilder().parse(inStream);

			// For "AlteraSenha" this is "AlteraSenhaResponse". getElementsByTagName finds it at
			// any depth inside the envelope, so the Body wrapper does not need to be walked.
			String nomeDoElemento = String.format("%sResponse", nomeDoMetodo);
			Element elemento;
			Node primeiroItem;
			JSONObject resultado = new JSONObject();

			// The first pass finds the Response element and descends into its children. The second
			// pass reads those children, normally the single <Method>Result. If no Response
			// element exists, the call fails and null comes back.
			NodeList nl = doc.getElementsByTagName(nomeDoElemento);
			// A well-formed reply that lacks this wrapper ends here with the parse error text,
			// even though its HTTP status was in the 2xx range.
			if ((nl == null) || (nl.getLength() == 0))
			{
				_mensagemDeErro = "Erro de interpretação da resposta do Servidor";
				return null;
			}
			// At most two passes run. The first replaces nl with the response element's children
			// and the second reads them and returns. If the response element has no children, nl
			// is empty after the first pass and the loop ends.
			while ((nl != null) && (nl.getLength() != 0))
			{
				elemento = (Element) nl.item(0);
				String nomeLocal = elemento.getNodeName();

				// True on the first pass, where nl holds the elements found by name. On the second
				// pass nl holds that element's children, and a child with a different name falls
				// through to be read.
				if (nomeLocal.compareToIgnoreCase(nomeDoElemento) == 0)
				{
					nl = elemento.getChildNodes();
					continue;
				}

				// Each child of the response element is read. In a normal reply that is the single
				// result element, so its name becomes the key.
				for (int i = 0; i < nl.getLength(); i++)
				{
					Element elemento1 = (Element) nl.item(i);
					if (elemento1.getNodeType() == Node.ELEMENT_NODE)
					{
						String nome = elemento1.getNodeName();
						primeiroItem = elemento1.getFirstChild();
						// An empty result element such as <AlteraSenhaResult/> has no child and
						// adds no key. Callers that ask for that key then get a JSONException.
						if (primeiroItem != null)
						{
							// An element as first child means an array result. For example,
							// <XResult><string>a</string><string>b</string></XResult> becomes
							// {"0":"a","1":"b"}. A text first child means a scalar result, stored
							// under the result element's own name.
							if (primeiroItem.getNodeType() == Node.ELEMENT_NODE)
							{
								NodeList valores = elemento1.getChildNodes();
								// Keys come from the child position j, not from a count of stored
								// values, so a child with no content leaves a gap. The list
								// methods read keys 0 to length()-1, and these only line up when
								// every child has text.
								for (int j = 0; j < valores.getLength(); j++)
								{
									Element elementoValor = (Element) valores.item(j);
									// Value elements with no content, such as <string/>, are left
									// out rather than stored as empty strings.
									if (elementoValor.hasChildNodes())
									{
										// Children named "string" get numeric keys. Other children
										// keep their own name, so two children with the same name
										// overwrite each other in the JSONObject.
										if (elementoValor.getNodeName().equalsIgnoreCase("string"))
											resultado.put(String.valueOf(j), elementoValor.getFirstChild().getNodeValue().trim());
										else
											resultado.put(elementoValor.getNodeName(), elementoValor.getFirstChild().getNodeValue().trim());
									}
								}
							}
							else
							{
								// Leading and trailing whitespace is trimmed, so a result of "  0
								// " is stored as "0".
								String valor = elemento1.getFirstChild().getNodeValue().trim();
								resultado.put(nome, valor);
							}
						}
					}
				}

				return resultado;
            }

			// Reached when the response element exists but has no children, so callers receive an
			// empty object rather than null.
			return resultado;
		}
		catch (DOMException e)
		{
			// Each failure type maps to its own user text, and the method then falls through to
			// return null. Only the DOM error branch also prints a stack trace.
			_mensagemDeErro = "Erro ao processar resposta do servidor";
			e.printStackTrace();
		}
		catch (ParserConfigurationException e)
		{
			_mensagemDeErro = "Erro na criação do interpretador da resposta do Servidor";
		}
		catch (SAXException e)
		{
			_mensagemDeErro = "Erro de interpretação da resposta do Servidor";
		}
		catch (UnsupportedEncodingException e)
		{
			_mensagemDeErro = "Codificação UTF-8 não suportada pelo equipamento";
		}
		catch (ClientProtocolException e)
		{
			_mensagemDeErro = "Protocolo inválido";
		}
		catch (IOException e)
		{
			_mensagemDeErro = "Erro de leitura dos dados recebidos do servidor";
		}
		catch (JSONException e)
		{
			_mensagemDeErro = "Erro ao criar resposta";
		}
		catch (ParseException e)
		{
			_mensagemDeErro = "Erro de interpretação da resposta do Servidor";
		}

		return null;
	}

	JSONArray ObterMunicipios()
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			// When the reply is null, ExecutarMetodo has already put the reason in
			// _mensagemDeErro, so null is passed straight back.
			JSONObject resposta = ExecutarMetodo("ListarMunicipios_V4", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				// Positions "0", "1", ... are read in order, so the array keeps the server's
				// order. A missing position raises JSONException, and the whole call returns null.
				String[] dadosDoMunicipio = resposta.getString(String.valueOf(x)).split(",");
				JSONObject objeto = new JSONObject();
				objeto.put("URA", dadosDoMunicipio[0]);
				objeto.put("DESCRICAO", dadosDoMunicipio[1]);
				objeto.put("NOME", dadosDoMunicipio[2]);
				objeto.put("VLBONUS", Util.ToDouble(dadosDoMunicipio[3]));
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			// Stores the exception's own text rather than one of ExecutarMetodo's user texts. This
			// text can be null, or a technical text such as an out-of-range index.
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Same flow as ObterMunicipios but against a different server method. Only the first three
	 * fields of each record are read, so the objects have no VLBONUS key.
	 */
	JSONArray ObterMunicipiosResgateBonus()
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarMunicipiosBonus_V2", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				String[] dadosDoMunicipio = resposta.getString(String.valueOf(x)).split(",");
				JSONObject objeto = new JSONObject();
				objeto.put("URA", dadosDoMunicipio[0]);
				objeto.put("DESCRICAO", dadosDoMunicipio[1]);
				objeto.put("NOME", dadosDoMunicipio[2]);
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Sends only the CPF/CNPJ and email, with no token or IMEI. The first character of the result
	 * picks the outcome: "0" success, "1" not found, anything else a server error. A user text is
	 * written to mensagem on every path, and true comes back only for "0".
	 */
	boolean ReenviarSenha(String cnpjCpf, String email, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("cpf", cnpjCpf));
			parametros.add(new BasicNameValuePair("email", email));

			JSONObject resposta = ExecutarMetodo("ReenviarSenha", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				// An empty result element leaves no key, so getString throws and the catch reports
				// a communication error.
				String resultado = resposta.getString("ReenviarSenhaResult");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor("A senha foi enviada para o email cadastrado.");
					return true;
				}

				else if (resultado.startsWith("1"))
					mensagem.setValor("O CPF/CNPJ ou o email não foram localizados.");
				else
					mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Logs in and loads the session into Controle. tentarNovamente is false only when the server
	 * rejects the login with an "N" reply and true for communication or format failures; it is not
	 * written on success. Coordinates use String.format with the default locale, so under a locale
	 * with a decimal comma -23.5 is sent as "-23,500000".
	 */
	boolean ValidarUsuario(String cnpjCpf, String senha, double latitude, double longitude, String imei, Parametro<Boolean> tentarNovamente, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(5);
			parametros.add(new BasicNameValuePair("cpf", cnpjCpf));
			parametros.add(new BasicNameValuePair("senha", senha));
			parametros.add(new BasicNameValuePair("latitude", String.format("%.06f", latitude)));
			parametros.add(new BasicNameValuePair("longitude", String.format("%.06f", longitude)));
			parametros.add(new BasicNameValuePair("imei", imei));

			JSONObject resposta = ExecutarMetodo("ValidarUsuario_V3", parametros);
			if (resposta == null)
			{
				tentarNovamente.setValor(true);
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String resultado = resposta.getString("ValidarUsuario_V3Result");
			// A rejection is "N", one separator character, then the server's text, so "N|texto"
			// leaves "texto". A result of just "N" throws on substring(2) and is caught as a
			// communication error.
			if (resultado.startsWith("N"))
			{
				tentarNovamente.setValor(false);
				mensagem.setValor(resultado.substring(2));
				return false;
			}

			// The pipe is escaped because split takes a regular expression. split also drops
			// trailing empty fields, so "A|t|C||" yields only three fields and fails the
			// five-field check.
			String[] valores = resultado.split("\\|");
			if (valores.length < 5)
			{
				tentarNovamente.setValor(true);
				mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente e se o problema persistir contate o suporte técnico.");
				return false;
			}

			// Field 0 is not read. The token in field 1 and the city in field 2 replace the
			// session values, and the IMEI argument is kept for later calls. Balance and CAD count
			// are reset to zero until a call such as ObterSaldo refreshes them.
			_controle.UsuarioSaldo = 0.0;
			_controle.UsuarioCidade = valores[2];
			_controle.UsuarioCads = 0;
			_controle.UsuarioIMEI = imei;
			_controle.UsuarioToken = valores[1];

			// Profiles in field 3 are separated by "<>", and each needs at least three ';' fields,
			// mapped to CodigoEmpresa, Nome and Empresa; shorter entries are skipped. For example,
			// "1;Ana;X<>2;Bia" adds only the first profile.
			_controle.Perfis.clear();
			String[] perfis = valores[3].split("<>");
			for (String perfil: perfis)
			{
				String[] dadosDoUsuario = perfil.split(";");
				if (dadosDoUsuario.length >= 3)
				{
					ObjetoUsuario usuario = new ObjetoUsuario();
					usuario.CodigoEmpresa = dadosDoUsuario[0];
					usuario.Nome = dadosDoUsuario[1];
					usuario.Empresa = dadosDoUsuario[2];
					_controle.Perfis.add(usuario);
				}
			}

			_controle.ValoresCAD = new JSONArray();
			_controle.ValoresDeCad.clear();

			String[] valoresCAD = valores[4].split("<>");
			for (String valorCAD: valoresCAD)
			{
				JSONObject cad = new JSONObject();

				String[] dadosCAD = valorCAD.split(";");
				if (dadosCAD.length >= 3)
				{
					cad.put("NUM_CAD", dadosCAD[0]);
					cad.put("DESCRICAO", dadosCAD[1].replace('.', ','));
					cad.put("VALOR", dadosCAD[2]);
					_controle.ValoresCAD.put(cad);

					_controle.ValoresDeCad.add(new ObjetoValorCredito(Util.ToInt(dadosCAD[0]), dadosCAD[1].replace('.', ','), Util.ToDouble(dadosCAD[2])));
				}
			}

			return true;
		}
		catch (Exception e)
		{
			tentarNovamente.setValor(true);
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Lists the session's vehicles. Each comma record maps field 0 to ID, field 1 to PLACA, field
	 * 3 to TIPO and field 4 to DEBITO, and field 2 is not read. A record needs at least five
	 * fields, or the whole call returns null with the exception text stored.
	 */
	JSONArray ObterVeiculos()
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarVeiculo_V3", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				String[] dadosDoVeiculo = resposta.getString(String.valueOf(x)).split(",");
				JSONObject objeto = new JSONObject();
				objeto.put("ID", dadosDoVeiculo[0]);
				objeto.put("PLACA", dadosDoVeiculo[1]);
				objeto.put("TIPO", dadosDoVeiculo[3]);
				objeto.put("DEBITO", dadosDoVeiculo[4]);
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Reloads Controle.CartoesDeCredito. The list is cleared before the request, so any failure
	 * leaves it empty, returns false and sets _mensagemDeErro. An empty reply object or an empty
	 * result string counts as success with no cards.
	 */
	boolean ObterCartoesDeCredito()
	{
		_controle.CartoesDeCredito.clear();

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("carregaCartaoUsuario", parametros);
			if (resposta == null)
				return false;

			if (resposta.length() == 0)
				return true;

			// The key is only read once the object is known to be non-empty, so an empty
			// <carregaCartaoUsuarioResult/> counts as no cards instead of raising JSONException.
			String resultado = resposta.getString("carregaCartaoUsuarioResult");
			if (resultado.trim().length() == 0)
				return true;

			// Cards are separated by '|', and each needs three ';' fields, the first parsed by
			// Util.ToInt; shorter entries are skipped. A result made only of separators, such as
			// "||", splits to zero entries because split drops trailing empty strings.
			String[] cartoes = resultado.split("\\|");
			if (cartoes.length == 0)
				return true;

			for (String s: cartoes)
			{
				String[] dadosDoCartao = s.split(";");
				if (dadosDoCartao.length >= 3)
					_controle.CartoesDeCredito.add( new ObjetoCartao(Util.ToInt(dadosDoCartao[0]), dadosDoCartao[1], dadosDoCartao[2]) );
			}

			return true;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return false;
	}

	/**
	 * Deletes a stored card by id. "0" is success. Any other result is shown from its third
	 * character on, so "1;texto" shows "texto", and a result shorter than two characters throws
	 * and is reported as a communication error.
	 */
	boolean ExcluirCartaoDeCredito(String id_cartao, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_cartao", id_cartao ));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("removeCartaoUsuario", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("removeCartaoUsuarioResult");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor("Cartão de Crédito foi excluído com sucesso");
					return true;
				}

				mensagem.setValor(resultado.substring(2));
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Rebuilds the active parking list in Controle. The array is replaced before the request, so
	 * any failure leaves it empty. Only the IMEI and token are sent, with no company code.
	 */
	void ObterEstacionamento()
	{
		_controle.EstacionamentosAtivos = new JSONArray();

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			JSONObject resposta = ExecutarMetodo("RetornaEstacionamentoValido_V3", parametros);
			if (resposta == null)
				return;

			// An empty result element leaves no key, so getString throws and the catch stores the
			// exception text, with the list still empty.
			String resultado = resposta.getString("RetornaEstacionamentoValido_V3Result");
			if (resultado.trim().length() == 0)
				return;

			// Entries are separated by '|', and only those starting with "0" are used. Each is
			// split on commas, and fields 1 to 9 are passed to Controle.NovoEstacionamento. The
			// first such entry with fewer than ten fields ends the method, so entries after it are
			// not added.
			String[] estacionamentos = resultado.split("\\|");
			if (estacionamentos.length == 0)
				return;

			for (int x = 0; x < estacionamentos.length; x++)
				if (estacionamentos[x].startsWith("0"))
				{
					String[] valores = estacionamentos[x].split(",");
					if (valores.length < 10)
						return;

					_controle.NovoEstacionamento(valores[1], valores[2], valores[3], valores[4], valores[5], valores[6], valores[7], valores[8], valores[9]);
				}
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}
	}

	/**
	 * Registers a new user together with a first vehicle, sent without a token. "0" is success
	 * with a fixed text. Otherwise the server text after the first two characters is shown, and a
	 * result shorter than two characters is caught as a communication error.
	 */
	boolean IncluirUsuario(String cpf, String nome, String senha, String telefone, String email, String dtNasc, String placa, String tipoDoVeiculo, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(18);
			parametros.add(new BasicNameValuePair("cpf", cpf));
			parametros.add(new BasicNameValuePair("nome", nome));
			parametros.add(new BasicNameValuePair("senha", senha));
			parametros.add(new BasicNameValuePair("telefone", telefone));
			parametros.add(new BasicNameValuePair("email", email));
			parametros.add(new BasicNameValuePair("datanascimento", dtNasc));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("tipoveiculo", tipoDoVeiculo));
			JSONObject resposta = ExecutarMetodo("IncluirUsuario_V3", parametros);
			if (resposta == null)
			{
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String resultado = resposta.getString("IncluirUsuario_V3Result");
			if (resultado.toLowerCase().startsWith("0"))
			{
				mensagem.setValor("Cadastro incluído com sucesso");
				return true;
			}

			mensagem.setValor(resultado.substring(2));
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Updates the logged-in user's profile, identified by the session IMEI and token along with
	 * the CPF. Result handling is the same as in IncluirUsuario: "0" is success, otherwise
	 * result.substring(2) becomes the message.
	 */
	boolean AlterarUsuario(String cpf, String nome, String email, String telefone, String dtNasc, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(18);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("cpf", cpf));
			parametros.add(new BasicNameValuePair("nome", nome));
			parametros.add(new BasicNameValuePair("email", email));
			parametros.add(new BasicNameValuePair("telefone", telefone));
			parametros.add(new BasicNameValuePair("datanascimento", dtNasc));

			JSONObject resposta = ExecutarMetodo("AlterarUsuario_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("AlterarUsuario_V2Result");
				if (resultado.toLowerCase().startsWith("0"))
				{
					mensagem.setValor("Cadastro alterado com sucesso");
					return true;
				}

				mensagem.setValor(resultado.substring(2));
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Sends the current and the new password with the session IMEI and token. The result follows
	 * the same rule: "0" is success, otherwise the text from the third character on.
	 */
	boolean AlterarSenha(String senhaAtual, String novaSenha, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(4);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("senha_atual", senhaAtual));
			parametros.add(new BasicNameValuePair("nova_senha", novaSenha));

			JSONObject resposta = ExecutarMetodo("AlteraSenha", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("AlteraSenhaResult");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor("Senha alterada com sucesso, utilize-a na próxima vez que utilizar o aplicativo!");
					return true;
				}

				mensagem.setValor(resultado.substring(2));
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Adds a vehicle to the session's account. The vehicle type goes out as "carromoto" and the
	 * automatic debit flag as "debito_automatico". The result codes are "0" added, "1" not added
	 * and "2" already registered, and anything else is a server error; only "0" returns true.
	 */
	boolean IncluirVeiculo(String placa, String tipoVeiculo, String debitoAutomatico, String idTelefone, String numTelefone, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(7);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("id_telefone", idTelefone));
			parametros.add(new BasicNameValuePair("num_telefone", numTelefone));
			parametros.add(new BasicNameValuePair("carromoto", tipoVeiculo));
			parametros.add(new BasicNameValuePair("debito_automatico", debitoAutomatico));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("IncluirVeiculo_V3", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("IncluirVeiculo_V3Result");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor("Veículo incluído com sucesso!");
					return true;
				}

				if (resultado.startsWith("1"))
					mensagem.setValor("O veículo não foi incluído. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
				else
					if (resultado.startsWith("2"))
						mensagem.setValor("Veículo já cadastrado.");
					else
						mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Removes a vehicle by id. "0" is success, "1" means it was not removed, and anything else is
	 * a server error; every path writes mensagem.
	 */
	boolean ExcluirVeiculo(String id, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_veiculo", id ));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ExcluirVeiculo_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("ExcluirVeiculo_V2Result");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor("Veículo excluído com sucesso!");
					return true;
				}

				if (resultado.startsWith("1"))
					mensagem.setValor("O veículo não foi excluído. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
				else
					mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Lists the time cards for a ura and plate. Each comma record needs four fields, mapped in
	 * order to CODIGO, DESCRICAO, TEMPO and VALOR. A shorter record makes the whole call return
	 * null.
	 */
	JSONArray ObterCartoes(String ura, String placa)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(4);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarCartoesVeiculo_V2", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				String[] dadosDoCartao = resposta.getString(String.valueOf(x)).split(",");
				JSONObject objeto = new JSONObject();
				objeto.put("CODIGO", dadosDoCartao[0]);
				objeto.put("DESCRICAO", dadosDoCartao[1]);
				objeto.put("TEMPO", dadosDoCartao[2]);
				objeto.put("VALOR", dadosDoCartao[3]);
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Overload that also sends the sector and reads an optional fifth field as CAD. It falls back
	 * to "0" when only four fields arrive, so "3,D,60,2.00" gives CAD "0".
	 */
	JSONArray ObterCartoes(String ura, String setor, String placa)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(5);
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("setor", setor));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarCartoesVeiculoSetores_V3", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				String[] dadosDoCartao = resposta.getString(String.valueOf(x)).split(",");
				JSONObject objeto = new JSONObject();
				objeto.put("CODIGO", dadosDoCartao[0]);
				objeto.put("DESCRICAO", dadosDoCartao[1]);
				objeto.put("TEMPO", dadosDoCartao[2]);
				objeto.put("VALOR", dadosDoCartao[3]);
				if (dadosDoCartao.length >= 5)
					objeto.put("CAD", dadosDoCartao[4]);
				else
					objeto.put("CAD", "0");
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Records are split on '|' rather than commas, so a comma inside a description does not split
	 * it. Two fields are required. A third becomes MENSAGEM, and otherwise MENSAGEM is the empty
	 * string.
	 */
	JSONArray ObterSetores(String ura)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarSetores_V3", parametros);
			if (resposta == null)
				return null;

			JSONArray array = new JSONArray();
			for (int x = 0; x < resposta.length(); x++)
			{
				String[] dadosDoSetor = resposta.getString(String.valueOf(x)).split("\\|");
				JSONObject objeto = new JSONObject();
				objeto.put("CODIGO", dadosDoSetor[0]);
				objeto.put("DESCRICAO", dadosDoSetor[1]);
				if (dadosDoSetor.length >= 3)
					objeto.put("MENSAGEM", dadosDoSetor[2]);
				else
					objeto.put("MENSAGEM", "");
				array.put(objeto);
			}

			return array;
		}
		catch (Exception e)
		{
			_mensagemDeErro = e.getMessage();
		}

		return null;
	}

	/**
	 * Activates parking. verificarExtrato is reset to false first and set to true only when no
	 * result code was read, either from a null reply or an exception, so the caller cannot tell
	 * whether the server acted. On "0" the full result string goes to dados.
	 */
	boolean EfetivarEstacionamento(String ura, String cartao, String placa, String setor, Parametro<String> dados, Parametro<Boolean> verificarExtrato, Parametro<String> mensagem)
	{
		verificarExtrato.setValor(false);

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(9);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ura", ura));
			// Phone and date/time are sent empty. The selected card travels in the "tempo"
			// parameter and the sector in "vaga", and status is fixed at "8".
			parametros.add(new BasicNameValuePair("telefone", ""));
			parametros.add(new BasicNameValuePair("datahora", ""));
			parametros.add(new BasicNameValuePair("tempo", cartao));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("vaga", setor));
			parametros.add(new BasicNameValuePair("status", "8"));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			// Coordinates come from Controle, not from arguments. They are formatted with six
			// decimals under the default locale, like those in ValidarUsuario.
			parametros.add(new BasicNameValuePair("latitude", String.format("%.06f", _controle.Latitude)));
			parametros.add(new BasicNameValuePair("longitude", String.format("%.06f", _controle.Longitude)));

			JSONObject resposta = ExecutarMetodo("EfetivarEstacionamento_V2", parametros);
			if (resposta == null)
			{
				verificarExtrato.setValor(true);
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			}
			else
			{
				String resultado = resposta.getString("EfetivarEstacionamento_V2Result");
				if (resultado.startsWith("0"))
				{
					dados.setValor(resultado);
					mensagem.setValor("Estacionamento efetivado com sucesso!");
					return true;
				}

				// Only the first character is tested, so "1" and "12" both report insufficient
				// balance. Codes above 4, or an empty result, fall to the server error text.
				if (resultado.startsWith("1"))
					mensagem.setValor("Saldo insuficiente para utilizar o estacionamento!");
				else
					if (resultado.startsWith("2"))
						mensagem.setValor("Tempo de utilização selecionado não é válido. Consulte a central de atendimento!");
					else
						if (resultado.startsWith("3"))
							mensagem.setValor("Um tíquete já foi ativado há menos de 5 minutos! Não é possível ativar outro agora!");
						else
							if (resultado.startsWith("4"))
								mensagem.setValor("Fora do horário de funcionamento!");
							else
								mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			verificarExtrato.setValor(true);
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Activates a ticket paid with CADs. It sends the same qtd_cads and data_inicio_ativacao
	 * values as ValidarCompraDeCads, plus the ticket dates and extended-ticket value that method
	 * hands back. The IMEI comes from the argument while the token comes from Controle. Because
	 * the catch takes Throwable, even an Error ends with verificarExtrato true and a false return.
	 */
	boolean EfetivarEstacionamentoCads(String ura, String placa, String tipoVeiculo, String setor, String cartao, String tempo, String valor, String cad, String inicioAtivacao, String dataInicio, String dataFim, String tiqueteEstendido, double latitude, double longitude, String imei, Parametro<String> dados, Parametro<Boolean> verificarExtrato, Parametro<String> mensagem)
	{
		verificarExtrato.setValor(false);

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(21);
			parametros.add(new BasicNameValuePair("ura", ura));
			// The current time is formatted by Util.FormatarDataHoraBanco, and the coordinates by
			// Util.FormatarValor with eight places. Several fields go out empty and status is
			// fixed at "8".
			parametros.add(new BasicNameValuePair("datahora", Util.FormatarDataHoraBanco(new Date())));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("face", ""));
			parametros.add(new BasicNameValuePair("setor", setor));
			parametros.add(new BasicNameValuePair("area", ""));
			parametros.add(new BasicNameValuePair("latit", Util.FormatarValor(latitude, 8)));
			parametros.add(new BasicNameValuePair("longit", Util.FormatarValor(longitude, 8)));
			parametros.add(new BasicNameValuePair("cod_tarifa", cartao));
			parametros.add(new BasicNameValuePair("tempo_cartao", tempo));
			parametros.add(new BasicNameValuePair("valor", valor));
			parametros.add(new BasicNameValuePair("tipo_veiculo", tipoVeiculo));
			parametros.add(new BasicNameValuePair("status", "8"));
			parametros.add(new BasicNameValuePair("cod_dias_uteis", ""));
			parametros.add(new BasicNameValuePair("imei", imei));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("qtd_cads", cad));
			parametros.add(new BasicNameValuePair("data_inicio_ativacao", inicioAtivacao));
			parametros.add(new BasicNameValuePair("datainicialtiquete", dataInicio));
			parametros.add(new BasicNameValuePair("datafinaltiquete", dataFim));
			parametros.add(new BasicNameValuePair("tiquete_estendido", tiqueteEstendido));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("EfetivarEstacionamentoCads_V3", parametros);
			if (resposta == null)
			{
				verificarExtrato.setValor(true);
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			}
			else
			{
				String resultado = resposta.getString("EfetivarEstacionamentoCads_V3Result");
				if (resultado.startsWith("0"))
				{
					dados.setValor(resultado);
					mensagem.setValor("Estacionamento efetivado com sucesso!");
					return true;
				}

				mensagem.setValor(resultado.substring(2));
			}
		}
		catch (Throwable e)
		{
			verificarExtrato.setValor(true);
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Ends an active parking session for a ura and plate. On "0" the whole result, leading code
	 * included, goes into mensagem, so the caller receives the raw text. Other codes show the text
	 * from the third character on.
	 */
	boolean DesativarEstacionamento(String ura, String placa, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(5);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("DesativaEstacionamento_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("DesativaEstacionamento_V2Result");
				if (resultado.startsWith("0"))
				{
					mensagem.setValor(resultado);
					return true;
				}

				mensagem.setValor(resultado.substring(2));
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Looks up nearby points for a location without sending any session data. An empty reply
	 * object means no points; it is reported as a city without rotating parking and returns false.
	 * The points come from iterating the JSONObject's keys, whose order org.json does not
	 * guarantee, so the array order can differ from the reply.
	 */
	boolean ObterRadar(double latitude, double longitude, Parametro<JSONArray> dados, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("latitude", Util.FormatarValor(latitude, "##.######")));
			parametros.add(new BasicNameValuePair("longitude", Util.FormatarValor(longitude, "##.######")));

			JSONObject resposta = ExecutarMetodo("retornaRaioParquimetroAgente", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
				if (resposta.length() == 0)
					mensagem.setValor("Não há operação de estacionamento rotativo nesta cidade.");
				else
				{
					JSONArray radar = new JSONArray();

					String key;
					String[] dadosDoLocal;
					JSONObject objeto;
					String titulo;

					Iterator<?> itr = resposta.keys();
					while (itr.hasNext())
					{
						key = (String) itr.next();
						dadosDoLocal = resposta.getString(key).split(",");
						objeto = new JSONObject();

						// The first field picks the kind of point, "P", "C" or "V", and any other
						// kind is skipped with continue. Field 1 is put into the title.
						if (dadosDoLocal[0].equals("P"))
							titulo = String.format("Parquímetro %s", dadosDoLocal[1]);
						else
							if (dadosDoLocal[0].equals("C"))
								titulo = String.format("Central %s", dadosDoLocal[1]);
							else
								if (dadosDoLocal[0].equals("V"))
									titulo = String.format("Ponto de Venda %s", dadosDoLocal[1]);
								else
									continue;

						objeto.put("TIPO", dadosDoLocal[0]);
						objeto.put("TITULO", titulo);
						// Each coordinate arrives as two comma fields, joined here with a dot, so
						// fields "-23" and "550520" give "-23.550520". A record with fewer than
						// six fields throws, and the whole call reports a communication error.
						objeto.put("LATITUDE", String.format("%s.%s", dadosDoLocal[2], dadosDoLocal[3]));
						objeto.put("LONGITUDE", String.format("%s.%s", dadosDoLocal[4], dadosDoLocal[5]));

						radar.put(objeto);
					}

					dados.setValor(radar);
					return true;
				}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Lists account movements between two dates formatted by Util.FormatarData. Each record needs
	 * ten comma fields, and fields 0 and 5 are not read. CIDADE joins fields 3 and 7 with a slash,
	 * so "X" and "SP" give "X/SP".
	 */
	boolean ObterMovimentacao(Date dataInicio, Date dataFim, Parametro<JSONArray> dados, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(4);
			parametros.add(new BasicNameValuePair("datIni", Util.FormatarData(dataInicio)));
			parametros.add(new BasicNameValuePair("datFim", Util.FormatarData(dataFim)));
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarMovimentacao_V4", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				JSONArray movimentos = new JSONArray();

				for (int x = 0; x < resposta.length(); x++)
				{
					String[] dadosDoMovimento = resposta.getString(String.valueOf(x)).split(",");
					JSONObject objeto = new JSONObject();
					objeto.put("TIPO", dadosDoMovimento[2]);
					objeto.put("DATA", dadosDoMovimento[1]);
					objeto.put("CIDADE", String.format("%s/%s", dadosDoMovimento[3], dadosDoMovimento[7]));
					objeto.put("VALOR", dadosDoMovimento[6]);
					objeto.put("ORIGEM", dadosDoMovimento[4]);
					objeto.put("INICIO", dadosDoMovimento[8]);
					objeto.put("FIM", dadosDoMovimento[9]);
					// Fields 10 to 17 are optional and default to empty strings, so shorter
					// records from the server still parse. Each length >= n+1 test guards the read
					// of index n.
					objeto.put("PLACA", (dadosDoMovimento.length >= 11) ? dadosDoMovimento[10] : "");
					objeto.put("MOEDA", (dadosDoMovimento.length >= 12) ? dadosDoMovimento[11] : "");
					objeto.put("AUTORIZADOR", (dadosDoMovimento.length >= 13) ? dadosDoMovimento[12] : "");
					objeto.put("TIPO_ATIVACAO", (dadosDoMovimento.length >= 14) ? dadosDoMovimento[13] : "");
					objeto.put("DATA_ATIVACAO", (dadosDoMovimento.length >= 15) ? dadosDoMovimento[14] : "");
					objeto.put("QTD_CADS", (dadosDoMovimento.length >= 16) ? dadosDoMovimento[15] : "");
					objeto.put("URA", (dadosDoMovimento.length >= 17) ? dadosDoMovimento[16] : "");
					objeto.put("TEMPO_CAD", (dadosDoMovimento.length >= 18) ? dadosDoMovimento[17] : "");

					movimentos.put(objeto);
				}

				dados.setValor(movimentos);
				return true;
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Buys balance with a card, sending "3" as forma_pagamento. salvar goes out as
	 * gera_token_cartao, and id_cartao identifies a stored card. verificarExtrato follows the same
	 * rule as in EfetivarEstacionamento: true only when no result code was read.
	 */
	boolean EfetivarCompra(String bandeira, String nomeCartao, String numeroCartao, String mesCartao, String anoCartao, String codSegCartao, String valor, String salvar, String id_cartao, Parametro<Boolean> verificarExtrato, Parametro<String> mensagem)
	{
		verificarExtrato.setValor(false);

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(10);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("bandeira", bandeira));
			parametros.add(new BasicNameValuePair("nomecartao", nomeCartao));
			parametros.add(new BasicNameValuePair("numcartao", numeroCartao));
			parametros.add(new BasicNameValuePair("anocartao", anoCartao));
			parametros.add(new BasicNameValuePair("mescartao", mesCartao));
			parametros.add(new BasicNameValuePair("codseguranca", codSegCartao));
			parametros.add(new BasicNameValuePair("valor", valor));
			parametros.add(new BasicNameValuePair("forma_pagamento", "3"));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			parametros.add(new BasicNameValuePair("gera_token_cartao", salvar));
			parametros.add(new BasicNameValuePair("id_cartao", id_cartao));

			JSONObject resposta = ExecutarMetodo("requisicaoCielo_V3", parametros);
			if (resposta == null)
			{
				verificarExtrato.setValor(true);
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			}
			else
			{
				String resultado = resposta.getString("requisicaoCielo_V3Result");
				if (resultado.startsWith("0"))
				{
					// A "0" reply needs six comma fields. Only field 1 equal to "6" counts as
					// authorized, and field 5 then becomes the new balance. For example,
					// "0,6,a,b,c,25.50" sets UsuarioSaldo to 25.5 and shows it through
					// Util.FormatarValorParaApresentacao, while "0,5,a,b,c,25.50" reports a
					// refused payment.
					String[] dadosDaCompra = resultado.split(",");
					if (dadosDaCompra.length < 6)
						mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
					else
						if (dadosDaCompra[1].equals("6"))
						{
							_controle.UsuarioSaldo = Util.ToDouble(dadosDaCompra[5]);
							mensagem.setValor(String.format("Compra realizada com sucesso!\nSeu saldo atual é de R$ %s", Util.FormatarValorParaApresentacao(_controle.UsuarioSaldo)));
							return true;
						}
						else
							mensagem.setValor("O pagamento não foi autorizado pela administradora.");
				}
				else
					if (resultado.startsWith("1"))
					{
						// Code "1" carries the user text in field 2 and code "2" carries it in
						// field 1. Too few fields gives the invalid-reply text instead.
						String[] dadosDaResposta = resultado.split(",");
						if (dadosDaResposta.length < 3)
							mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
						else
							mensagem.setValor(dadosDaResposta[2]);
					}
					else
						if (resultado.startsWith("2"))
						{
							String[] dadosDaResposta = resultado.split(",");
							if (dadosDaResposta.length < 2)
								mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
							else
								mensagem.setValor(dadosDaResposta[1]);
						}
						else
							mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			verificarExtrato.setValor(true);
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Buys CADs the same way, adding the quantidade parameter. An approved reply ("0,6,...") needs
	 * seven fields: field 5 becomes UsuarioCads and field 6 becomes UsuarioAutorizador. On success
	 * mensagem is not written, unlike EfetivarCompra.
	 */
	boolean EfetivarCompraCads(String bandeira, String nomeCartao, String numeroCartao, String mesCartao, String anoCartao, String codSegCartao, String numeroDeCADs, String valor, String salvar, String id_cartao, Parametro<Boolean> verificarExtrato, Parametro<String> mensagem)
	{
		verificarExtrato.setValor(false);

		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(10);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("bandeira", bandeira));
			parametros.add(new BasicNameValuePair("nomecartao", nomeCartao));
			parametros.add(new BasicNameValuePair("numcartao", numeroCartao));
			parametros.add(new BasicNameValuePair("anocartao", anoCartao));
			parametros.add(new BasicNameValuePair("mescartao", mesCartao));
			parametros.add(new BasicNameValuePair("codseguranca", codSegCartao));
			parametros.add(new BasicNameValuePair("valor", valor));
			parametros.add(new BasicNameValuePair("forma_pagamento", "3"));
			parametros.add(new BasicNameValuePair("quantidade", numeroDeCADs));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			parametros.add(new BasicNameValuePair("gera_token_cartao", salvar));
			parametros.add(new BasicNameValuePair("id_cartao", id_cartao));

			JSONObject resposta = ExecutarMetodo("requisicaoCieloCads_V3", parametros);
			if (resposta == null)
			{
				verificarExtrato.setValor(true);
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			}
			else
			{
				String resultado = resposta.getString("requisicaoCieloCads_V3Result");
				if (resultado.startsWith("0"))
				{
					String[] dadosDaCompra = resultado.split(",");
					// Only two fields are needed to test field 1, and the seven-field check runs
					// only once it is "6". A reply of "0,5" therefore already reports a refused
					// payment.
					if (dadosDaCompra.length < 2)
						mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
					else
						if (dadosDaCompra[1].equals("6"))
						{
							if (dadosDaCompra.length < 7)
								mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
							else
							{
								_controle.UsuarioCads = Util.ToInt(dadosDaCompra[5]);
								_controle.UsuarioAutorizador = dadosDaCompra[6];
								return true;
							}
						}
						else
							mensagem.setValor("O pagamento não foi autorizado pela administradora.");
				}
				else
					if (resultado.startsWith("1"))
					{
						String[] dadosDaResposta = resultado.split(",");
						if (dadosDaResposta.length < 3)
							mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
						else
							mensagem.setValor(dadosDaResposta[2]);
					}
					else
						if (resultado.startsWith("2"))
						{
							String[] dadosDaResposta = resultado.split(",");
							if (dadosDaResposta.length < 2)
								mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
							else
								mensagem.setValor(dadosDaResposta[1]);
						}
						else
							mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente mais tarde e se o problema persistir contate o suporte técnico.");
			}
		}
		catch (Exception e)
		{
			verificarExtrato.setValor(true);
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Fetches the user's registration as one comma string. It is handed back whole once it has at
	 * least six fields, and the caller does the parsing.
	 */
	boolean ObterCadastro(Parametro<String> dadosDoUsuario, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			JSONObject resposta = ExecutarMetodo("ListarUsuario_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("ListarUsuario_V2Result");
				String[] dados = resultado.split(",");
				if (dados.length < 6)
					mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
				else
				{
					dadosDoUsuario.setValor(resultado);
					return true;
				}
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Refreshes balance and CAD count in Controle from a '|'-separated pair. "12.50|3" gives
	 * UsuarioSaldo 12.5 and UsuarioCads 3. mensagem is written only on failure.
	 */
	boolean ObterSaldo(Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("retornaSaldoReaisCads", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String[] dados = resposta.getString("retornaSaldoReaisCadsResult").split("\\|");
				if (dados.length < 2)
					mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
				else
				{
					_controle.UsuarioSaldo = Util.ToDouble(dados[0]);
					_controle.UsuarioCads = Util.ToInt(dados[1]);
					return true;
				}
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Looks up a notice by number, plate and city, with the act argument sent as "ait". Codes 0, 1
	 * and 2 with at least nine fields return the raw string in dadosDaRegularizacao. Codes 3 and 6
	 * read a date from field 2 or field 1, and a reply too short for that throws and shows the
	 * communication text.
	 */
	boolean ConsultarRegularizacao(String act, String placa, String cidade, Parametro<String> dadosDaRegularizacao, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(5);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ait", act));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("cidade", cidade));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ConsultarRegularizacao_V2", parametros);
			if (resposta == null)
			{
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String resultado = resposta.getString("ConsultarRegularizacao_V2Result");
			String[] dados = resultado.split(",");
			// An empty result splits to [""] rather than an empty array, so it falls to the
			// generic error. Only a string made of nothing but commas reaches this branch.
			if (dados.length == 0)
			{
				mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
				return false;
			}
			else if ((dados[0].equals("0")) || (dados[0].equals("1")) || dados[0].equals("2"))
			{
				if (dados.length < 9)
				{
					mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
					return false;
				}
				else
				{
					dadosDaRegularizacao.setValor(resultado);
					return true;
				}
			}
			else if (dados[0].equals("3"))
				mensagem.setValor(String.format("A data de regularização expirou em %s, o AIT não pode ser regularizado!", dados[2]));
			else if (dados[0].equals("4"))
				mensagem.setValor("ACT não foi encontrado. Verifique as informações!");
			else if (dados[0].equals("6"))
				mensagem.setValor(String.format("O ACT já foi regularizado em %s!", dados[1]));
			else if (dados[0].equals("7"))
				mensagem.setValor("Placa do Veículo não foi encontrada no cadastro do usuário!");
			else
				mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente e se o problema persistir contate a central de atendimento.");
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Pays a notice using the fields of a ViewRegularizacao.DadosDaRegularizacao record. tipo "11"
	 * and forma_regulariza "4" are fixed. The value is formatted by Util.FormatarValorVirgula with
	 * two places and the time by Util.FormatarDataHora.
	 */
	boolean EfetivarRegularizacao(ViewRegularizacao.DadosDaRegularizacao dados, Parametro<String> dadosDaRegularizacao, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(16);
			parametros.add(new BasicNameValuePair("id_multa", dados.id_multa));
			parametros.add(new BasicNameValuePair("ura", dados.ura));
			parametros.add(new BasicNameValuePair("cidade", dados.cidade));
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("telefone", ""));
			parametros.add(new BasicNameValuePair("datahora", Util.FormatarDataHora(new Date())));
			parametros.add(new BasicNameValuePair("valor", Util.FormatarValorVirgula(dados.valor, 2)));
			parametros.add(new BasicNameValuePair("placa", dados.placa));
			parametros.add(new BasicNameValuePair("tipo", "11"));
			parametros.add(new BasicNameValuePair("ait", dados.ait));
			parametros.add(new BasicNameValuePair("status", dados.status));
			parametros.add(new BasicNameValuePair("tempo", String.valueOf(dados.tempo)));
			parametros.add(new BasicNameValuePair("forma_regulariza", "4"));
			parametros.add(new BasicNameValuePair("cont_pesquisa", dados.contPesquisa));
			parametros.add(new BasicNameValuePair("cod_aproveita", dados.codAproveita));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("EfetivarRegularizacao_V2", parametros);
			if (resposta == null)
			{
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String resultado = resposta.getString("EfetivarRegularizacao_V2Result");
			String[] dadosRetornados = resultado.split(",");
			// Every reply needs two fields before its code is read, so even a "1" reply must carry
			// a second field to be accepted.
			if (dadosRetornados.length < 2)
			{
				mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
				return false;
			}

			// "0" needs six fields, and "0" or "1" hand the raw result back through
			// dadosDaRegularizacao with true. "2" is insufficient balance, and "3" shows the
			// server text in field 1.
			if (dadosRetornados[0].equals("0"))
			{
				if (dadosRetornados.length < 6)
					mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
				else
				{
					dadosDaRegularizacao.setValor(resultado);
					return true;
				}
			}
			else
				if (dadosRetornados[0].equals("1"))
				{
					dadosDaRegularizacao.setValor(resultado);
					return true;
				}
				else
					if (dadosRetornados[0].equals("2"))
						mensagem.setValor("Saldo insuficiente!");
					else
						if (dadosRetornados[0].equals("3"))
							mensagem.setValor(dadosRetornados[1]);
						else
							mensagem.setValor("Houve um erro de processamento no servidor. Tente novamente e se o problema persistir contate a central de atendimento.");
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Redeems a bonus for a notice. On "0" with three fields, field 1 is parsed into vlBonus and
	 * field 2 becomes the message. Any other code shows field 1, and a reply with fewer than two
	 * fields gets the invalid-reply text.
	 */
	boolean EfetivarResgate(String ura, String ait, String placa, Parametro<Double> vlBonus, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(5);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("ait", ait));
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ResgatarBonus_V2", parametros);
			if (resposta == null)
			{
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String[] dadosRetornados = resposta.getString("ResgatarBonus_V2Result").split(",");
			if (dadosRetornados.length < 2)
				mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
			else
				if (dadosRetornados[0].equals("0"))
				{
					if (dadosRetornados.length < 3)
						mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
					else
					{
						vlBonus.setValor(Util.ToDouble(dadosRetornados[1]));
						mensagem.setValor(dadosRetornados[2]);
						return true;
					}
				}
				else
					mensagem.setValor(dadosRetornados[1]);
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Checks a CAD purchase with the server before activation. codigoRetorno is set whenever at
	 * least two fields arrive, so it holds the code for failures too. Codes "0" and "1" need three
	 * fields, the start and end dates, followed by an optional message and an optional
	 * extended-ticket value that defaults to empty.
	 */
	boolean ValidarCompraDeCads(String ura, String placa, int tempo, int cads, String inicio, String setor, String imei, Parametro<String> codigoRetorno, Parametro<String> tiqueteEstendido, Parametro<String> dataInicio, Parametro<String> dataFim, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(10);
			parametros.add(new BasicNameValuePair("idUra", ura));
			parametros.add(new BasicNameValuePair("data", Util.FormatarDataHoraBanco(new Date())));
			parametros.add(new BasicNameValuePair("tempo", String.valueOf(tempo)));
			parametros.add(new BasicNameValuePair("placa", placa));
			parametros.add(new BasicNameValuePair("imei", imei));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("qtd_cads", String.valueOf(cads)));
			parametros.add(new BasicNameValuePair("data_inicio_ativacao", inicio));
			parametros.add(new BasicNameValuePair("setor", setor));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ValidaCadsCet_V2", parametros);
			if (resposta == null)
			{
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
				return false;
			}

			String[] dadosRetornados = resposta.getString("ValidaCadsCet_V2Result").split("\\|");
			if (dadosRetornados.length < 2)
				mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
			else
			{
				codigoRetorno.setValor(dadosRetornados[0]);

				if ((dadosRetornados[0].equals("0")) || (dadosRetornados[0].equals("1")))
				{
					if (dadosRetornados.length < 3)
						mensagem.setValor("A resposta do servidor não é válida. Tente novamente e se o problema persistir contate o suporte técnico!");
					else
					{
						dataInicio.setValor(dadosRetornados[1]);
						dataFim.setValor(dadosRetornados[2]);
						// With exactly three fields mensagem is not written and keeps whatever
						// value the caller put in it.
						if (dadosRetornados.length >= 4)
							mensagem.setValor(dadosRetornados[3]);
						if (dadosRetornados.length >= 5)
							tiqueteEstendido.setValor(dadosRetornados[4]);
						else
							tiqueteEstendido.setValor("");
						return true;
					}
				}
				else
					mensagem.setValor(dadosRetornados[1]);
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Here success is a result starting with "1", not "0" as in the other calls. Any other value
	 * reports that the message could not be saved.
	 */
	boolean EnviarMensagem(String texto, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("mensagem", texto));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("Contato_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				String resultado = resposta.getString("Contato_V2Result");
				if (resultado.startsWith("1"))
				{
					mensagem.setValor("Mensagem enviada com sucesso! Em breve entraremos em contato.");
					return true;
				}

				mensagem.setValor("Houve um erro ao gravar a mensagem. Tente novamente e se o problema persistir, contate o suporte técnico!");
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * On success mensagem carries the raw result rather than a user message. The vehicle type is
	 * sent empty, and the coordinates go out with eight places through Util.FormatarValor.
	 */
	boolean ObterLocalizacao(String cidade, double latitude, double longitude, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(6);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("cidade", cidade));
			parametros.add(new BasicNameValuePair("tipo_veiculo", ""));
			parametros.add(new BasicNameValuePair("latit", Util.FormatarValor(latitude, 8)));
			parametros.add(new BasicNameValuePair("longit", Util.FormatarValor(longitude, 8)));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("RetornaLocalizacao_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				mensagem.setValor(resposta.getString("RetornaLocalizacao_V2Result"));
				return true;
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Searches streets by text for a ura. As in ObterLocalizacao, the raw result is handed back
	 * through mensagem on success.
	 */
	boolean ListarRuas(String ura, String local, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(4);
			parametros.add(new BasicNameValuePair("imei", _controle.UsuarioIMEI));
			parametros.add(new BasicNameValuePair("token", _controle.UsuarioToken));
			parametros.add(new BasicNameValuePair("ura", ura));
			parametros.add(new BasicNameValuePair("texto", local));
			parametros.add(new BasicNameValuePair("id_empresa_usuario", _controle.Configuracao.CodigoEmpresa));

			JSONObject resposta = ExecutarMetodo("ListarRuas_V2", parametros);
			if (resposta == null)
				mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
			else
			{
				mensagem.setValor(resposta.getString("ListarRuas_V2Result"));
				return true;
			}
		}
		catch (Exception e)
		{
			mensagem.setValor("Houve um erro de comunicação com o servidor. Tente novamente mais tarde.");
		}

		return false;
	}

	/**
	 * Sends only the ura. Any failure leaves mensagem untouched and returns false, because the
	 * catch block is empty. The cause can be read from getMensagem only when ExecutarMetodo itself
	 * returned null.
	 */
	boolean ObterOcorrencias(String ura, Parametro<String> mensagem)
	{
		try
		{
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(1);
			parametros.add(new BasicNameValuePair("ura", ura));

			JSONObject resposta = ExecutarMetodo("RetornaOcorrencia", parametros);
			if (resposta != null)
			{
				mensagem.setValor(resposta.getString("RetornaOcorrenciaResult"));
				return true;
			}
		}
		catch (Exception e) {}

		return false;
	}
}
