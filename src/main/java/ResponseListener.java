//Receives the reply of a request, or the choice made on a picker screen
public interface ResponseListener
{
	void onResponse(String response);
}
